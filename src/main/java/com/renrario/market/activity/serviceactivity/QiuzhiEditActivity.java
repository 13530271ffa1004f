/*
 * Lets a user publish a new job-seeking post or edit an existing one. onCreate reads an optional
 * ServerImpl or ServerDetail extra, and initView uses it to pick one of three modes: fetch the
 * detail from the server, bind a passed detail directly, or prefill a blank form with the app's
 * current city and the user's phone. Picking a city or machine type in the two popups stores its
 * id in cityId or machineTypeId. Tapping a grid cell opens the photo picker; the picked paths are
 * uploaded, and the returned image is added to the adapter or replaces an existing one. submit
 * checks the fields in order and sends a publish or an edit request, and a successful reply posts
 * a PublishServiceEvent and closes the screen.
 */
package com.renrario.market.activity.serviceactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.adapter.PopupCategoryAdapter;
import com.renrario.market.adapter.PopupCityAdapter;
import com.renrario.market.adapter.PopupProvinceAdapter;
import com.renrario.market.adapter.PopupTypeAdapter;
import com.renrario.market.adapter.UploadImageAdapter;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachCategory;
import com.renrario.market.entity.MachType;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.ServerDetail;
import com.renrario.market.entity.ServerImage;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.event.PublishServiceEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.CheckMobileAndEmail;
import com.renrario.market.util.PopupHelper;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.weiget.BasePopupWindow;
import com.renrario.market.weiget.CategoryTypePopupWindow;
import com.renrario.market.weiget.ProvinceCityPopupWindow;
import com.renrario.market.widget.photopicker.PhotoPickerActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 求职编辑
 * @category 用于求职信息的发布和编辑
 */
public class QiuzhiEditActivity extends BaseActivity implements View.OnClickListener, BasePopupWindow.OnPopupItemClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Image category passed to the upload request; it matches the list screen's SERVER_QIUZHI and
	 * DataProvider.getServerStatus(SERVER_QIUZHI).
	 */
	public static final int SERVER_QIUZHI = 4;

	/**
	 * Grid position of the image being replaced, or -1 when new images are being added;
	 * onItemClick sets it and the TASK_UPLOAD_IMG branch of onHttpResponse reads it.
	 */
	private int currentIndex = -1;

	private TextView tvCity, tvType, tvClickSwitch;
	private RadioGroup group;
	private EditText etSpecification, etYears, etRentPrice, etName, etPhone, etDetail;

	ProvinceCityPopupWindow popup;

	CategoryTypePopupWindow popup2;

	private Button btnPublish;

	private List<String> pathList;

	/**
	 * Ids sent with the post, kept apart from the text views, which only show names; they come
	 * from bindData or from popup picks, and a new post keeps machineTypeId at 0 until a type is
	 * picked.
	 */
	private int cityId;
	private int machineTypeId;

	/**
	 * Either one being non-null makes submit send an edit instead of a new post; in the serverImpl
	 * mode serverDetail is filled later by the TASK_QUERY_SERVER_DETAIL reply.
	 */
	private ServerImpl serverImpl;
	private ServerDetail serverDetail;

	private GridView gridView;
	private UploadImageAdapter imageAdapter;

	private LinearLayout rentPubLinear02;
	private View line;

	/**
	 * Dispatches on the request tag (publish or edit, image upload, detail query); each branch
	 * parses with a TypeToken for its own payload type, because Gson cannot recover JsonResult's
	 * generic argument from the class alone.
	 */
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		JsonResult<?> result;
		switch (what) {
		case RequestFactory.TASK_PUBLISH_APPLY_JOB:
			result = JsonResult.parse(response, new TypeToken<JsonResult<String>>() {
			}.getType());
			ToastUtils.show(mContext, result.getMsg());
			// Lets subscribers such as the list screen reload from page one before this screen
			// closes.
			if (result.isSuccess()) {
				EventBus.getDefault().post(new PublishServiceEvent());
				finish();
			}
			break;
		case RequestFactory.TASK_UPLOAD_IMG:
			result = JsonResult.parse(response, new TypeToken<JsonResult<ServerImage>>() {
			}.getType());
			if (!result.isSuccess()) {
				ToastUtils.show(mContext, result.getMsg());
				return;
			}
			ServerImage image = (ServerImage) result.getResult();
			// -1 means the add slot was tapped, so the image is appended; otherwise it replaces
			// the image at the tapped position.
			if (currentIndex == -1) {
				imageAdapter.add(image);
			} else {
				imageAdapter.setItem(currentIndex, image);
			}
			break;
		case RequestFactory.TASK_QUERY_SERVER_DETAIL:
			result = JsonResult.parse(response, new TypeToken<JsonResult<ServerDetail>>() {
			}.getType());
			if (!result.isSuccess()) {
				ToastUtils.show(mContext, result.getMsg());
				return;
			}
			serverDetail = (ServerDetail) result.getResult();
			bindData(serverDetail);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_qiu_zhi);

		// The keys are the ones written by the startIntent overloads; with no extras the screen
		// opens as a blank new post.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("serverImpl")) {
			serverImpl = (ServerImpl) bundle.get("serverImpl");
		}
		if (bundle != null && bundle.containsKey("serverDetail")) {
			serverDetail = (ServerDetail) bundle.get("serverDetail");
		}

		// Extras are read before this call because initView uses them to choose the starting mode.
		initView();

		initPopup();
	}

	/**
	 * 初始化PopupWindow
	 */
	private void initPopup() {
		popup = PopupHelper.createProvinceCityPopup(mContext);
		popup.setOnPopupItemClickListener(this);
		popup.setAdapter1(new PopupProvinceAdapter(mContext));
		// The second lists start with the first province's cities and the first category's types,
		// so Province.getProvinces() and MachCategory.getCategories() must each hold at least one
		// entry.
		popup.setAdapter2(new PopupCityAdapter(mContext, Province.getProvinces().get(0)));

		popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
		popup2.setOnPopupItemClickListener(this);
		popup2.setAdapter1(new PopupCategoryAdapter(mContext));
		popup2.setAdapter2(new PopupTypeAdapter(mContext, MachCategory.getCategories().get(0)));
	}

	private void initView() {
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);
		group = (RadioGroup) findViewById(R.id.group);
		etSpecification = (EditText) findViewById(R.id.et_specification);
		etYears = (EditText) findViewById(R.id.et_years);
		etRentPrice = (EditText) findViewById(R.id.et_rent_price);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etDetail = (EditText) findViewById(R.id.et_detailed_account);
		tvClickSwitch = (TextView) findViewById(R.id.tv_click_switch);
		btnPublish = (Button) findViewById(R.id.btn_publish);

		gridView = (GridView) findViewById(R.id.gridView);

		rentPubLinear02 = (LinearLayout) findViewById(R.id.rent_pub_linear02);
		line = findViewById(R.id.line);

		tvCity.setOnClickListener(this);
		tvType.setOnClickListener(this);
		etYears.setOnClickListener(this);
		tvClickSwitch.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		gridView.setOnItemClickListener(this);

		// An empty adapter is set in every mode; bindData swaps in a new one only when the detail
		// has pictures.
		imageAdapter = new UploadImageAdapter(mContext, new ArrayList<ServerImage>());
		gridView.setAdapter(imageAdapter);

		// In the serverImpl mode the form stays empty until the detail query answers and bindData
		// fills it; rentPubLinear02 and line are shown only in the two edit modes.
		if (serverImpl != null) {
			rentPubLinear02.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());
		} else if (serverDetail != null) {
			rentPubLinear02.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			bindData(serverDetail);
		} else {
			// The default city fills both the label and cityId, so the city check in submit passes
			// without opening the popup.
			City city = ExcavatorApp.getInstance().getCity();
			tvCity.setText(city.getName());
			cityId = city.getCid();
			// 初始化手机号
			if (ExcavatorApp.getInstance().getUserInfo() != null) {
				etPhone.setText(ExcavatorApp.getInstance().getUserInfo().getMobile());
			}
		}
	}

	/**
	 * 填充求职详情
	 * 
	 * @param serverDetail
	 */
	private void bindData(ServerDetail serverDetail) {
		// Ids go into fields because submit sends ids, while the text views below only show names.
		cityId = serverDetail.getCity_id();
		machineTypeId = serverDetail.getM_type();
		tvCity.setText(serverDetail.getCity());
		tvType.setText(serverDetail.getType_name());
		etSpecification.setText(serverDetail.getM_brand());
		// The concatenation turns the value into text for setText.
		etYears.setText(serverDetail.getTime_limit() + "");
		etRentPrice.setText(serverDetail.getPrice());
		etDetail.setText(serverDetail.getContent());
		etName.setText(serverDetail.getLinkman());
		etPhone.setText(serverDetail.getPhone());
		tvClickSwitch.setText(serverDetail.getPrice_unit());
		// Status 1 checks status1 and any other value checks status2, matching how submit maps the
		// group back to 1 or 2.
		group.check(serverDetail.getStatus() == 1 ? R.id.status1 : R.id.status2);
		// Reassigning imageAdapter means later uploads, replacements and getIds all work on the
		// detail's picture list.
		if (serverDetail.getPic() != null && serverDetail.getPic().size() > 0) {
			imageAdapter = new UploadImageAdapter(mContext, serverDetail.getPic());
			gridView.setAdapter(imageAdapter);
		}
	}

	public static void startIntent(Context context) {
		Intent it = new Intent(context, QiuzhiEditActivity.class);
		context.startActivity(it);
	}

	/**
	 * The extra key must stay equal to the one onCreate reads, or the screen opens as a new post.
	 */
	public static void startIntent(Context context, ServerImpl serverImpl) {
		Intent it = new Intent(context, QiuzhiEditActivity.class);
		it.putExtra("serverImpl", serverImpl);
		context.startActivity(it);
	}

	public static void startIntent(Context context, ServerDetail serverDatail) {
		Intent it = new Intent(context, QiuzhiEditActivity.class);
		it.putExtra("serverDetail", serverDatail);
		context.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			hindInput();
			popup.showAsDropDown(tvCity);
			break;
		case R.id.tv_type:
			hindInput();
			popup2.showAsDropDown(tvType);
			break;
		case R.id.tv_click_switch:
			// Only ever sets the fixed unit text; submit sends whatever tvClickSwitch shows as
			// priceUnit.
			tvClickSwitch.setText("元/月");
			break;
		case R.id.btn_publish:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交"求职"详情
	 */
	protected void submit() {
		String brandType = etSpecification.getText().toString().trim();
		String details = etDetail.getText().toString().trim();
		String linkman = etName.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String priceUnit = tvClickSwitch.getText().toString().trim();
		String workYear = etYears.getText().toString().trim();
		String price = etRentPrice.getText().toString().trim();
		// Read here but sent only on an edit; the publish request takes no status.
		int status = group.getCheckedRadioButtonId() == R.id.status1 ? 1 : 2;

		// Checks run in order and only the first failure shows a toast, so nothing is sent until
		// all pass; price is not checked and may be empty.
		if (TextUtils.isEmpty(tvCity.getText())) {
			ToastUtils.show(this, "请选择您所在的城市");
		} else if (TextUtils.isEmpty(tvType.getText())) {
			ToastUtils.show(this, "请选择您熟练掌握的机械类型");
		} else if (TextUtils.isEmpty(brandType)) {
			ToastUtils.show(this, "请填写您熟练掌握的机型");
		} else if (TextUtils.isEmpty(workYear)) {
			ToastUtils.show(this, "请填写您的工龄");
		} else if (TextUtils.isEmpty(details)) {
			ToastUtils.show(this, "请填写详情描述");
		} else if (details.length() < 5 || details.length() > 100) {
			ToastUtils.show(this, "详细描述（5-100字）");
		} else if (TextUtils.isEmpty(linkman)) {
			ToastUtils.show(this, "请填写联系人");
		} else if (!CheckMobileAndEmail.isPhoneNumber(phone)) {
			ToastUtils.show(mContext, R.string.please_input_phone);
		} else if (imageAdapter.getData() == null || imageAdapter.getData().size() == 0) {
			ToastUtils.show(this, "请上传图片");
		} else if (serverImpl == null && serverDetail == null) {
			RequestFactory.doPublishQiuZhi(this, callback, cityId, machineTypeId, brandType, workYear, price, priceUnit, details, linkman,
					phone, imageAdapter.getIds());
		} else {
			String id = null;
			// serverDetail wins when both exist, which is the serverImpl mode once the detail
			// reply has arrived; before that serverImpl's id is used.
			if (serverDetail != null) {
				id = serverDetail.getId();
			} else {
				id = serverImpl.getId();
			}
			RequestFactory.doEditQiuZhi(this, callback, cityId, machineTypeId, brandType, workYear, price, priceUnit, status, details,
					linkman, phone, imageAdapter.getIds(), id);
		}
	}

	@Override
	public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only leaf picks change the form: a City sets cityId, a MachType sets machineTypeId, and
		// any other item type leaves both unchanged.
		Object obj = parent.getItemAtPosition(position);
		if (obj instanceof City) {
			City city = (City) obj;
			tvCity.setText(city.getName());
			cityId = city.getCid();
		} else if (obj instanceof MachType) {
			MachType type = (MachType) obj;
			tvType.setText(type.getName());
			machineTypeId = type.getTid();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PhotoPickerActivity.class);
		intent.putExtra("is_show_camera", true);
		// A null item marks the add slot, which opens the picker with MODE_MULTI. A real image
		// opens it with MODE_SINGLE so that image can be replaced.
		if (parent.getItemAtPosition(position) == null) {
			currentIndex = -1;
			intent.putExtra("select_mode", PhotoPickerActivity.MODE_MULTI);
		} else {
			currentIndex = position;
			intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
		}
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the picker launch in onItemClick. The upload response comes back
		// as TASK_UPLOAD_IMG.
		if (resultCode == RESULT_OK && 1 == requestCode) {
			// All picked paths go in one upload request; currentIndex, set before the picker
			// opened, decides where the returned image lands.
			pathList = data.getStringArrayListExtra("picker_result");
			RequestFactory.uploadImage(this, callback, SERVER_QIUZHI, pathList);
		}
	}

}
