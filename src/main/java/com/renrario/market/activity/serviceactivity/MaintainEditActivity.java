/*
 * Form that publishes a new maintenance listing or edits an existing one. onCreate picks the mode
 * from the extras. With a ServerImpl it fetches the detail by server id; with a ServerDetail it
 * binds that directly; with neither it prefills the app's current city and the user's mobile. City
 * and machine type come from two popups and are kept as cityId and machineTypeId. Pictures are
 * picked in PhotoPickerActivity, uploaded, and gathered in imageAdapter; currentIndex decides
 * whether each upload appends or replaces. submit validates the fields in order and sends a
 * publish or an edit request, and success posts PublishServiceEvent and finishes.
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

public class MaintainEditActivity extends BaseActivity implements
		View.OnClickListener, BasePopupWindow.OnPopupItemClickListener,
		AdapterView.OnItemClickListener {
	private TextView tvCity, tvType;
	private RadioGroup group;
	private EditText etSpecification, etName, etPhone, etDetail;
	private Button btnPublish;
	private GridView gridView;
	/**
	 * Paths from the latest picker result, passed on to uploadImage.
	 */
	private List<String> pathList;
	private UploadImageAdapter imageAdapter;
	/**
	 * -1 means an upload reply is appended. Any other value is the grid position to replace. It is
	 * set in onItemClick and read when TASK_UPLOAD_IMG arrives.
	 */
	private int currentIndex = -1;
	/**
	 * The ids sent by submit. They change only when a popup item is picked or a detail is bound;
	 * cityId is also set from the app city in new mode. Otherwise they stay 0.
	 */
	private int cityId, machineTypeId;
	/**
	 * The field and the line below it are made visible only in the two edit modes.
	 */
	private LinearLayout rentPubLinear02;
	private View line;

	@Override
	protected void onHttpResponse(int requestCode, String result) {
		super.onHttpResponse(requestCode, result);
		switch (requestCode) {
		case RequestFactory.TASK_UPLOAD_IMG:
			JsonResult<ServerImage> data = JsonResult.parse(result,
					new TypeToken<JsonResult<ServerImage>>() {
					}.getType());
			if (!data.isSuccess()) {
				ToastUtils.show(mContext, data.getMsg());
				return;
			}
			// For example, tapping the empty slot leaves -1 and the uploaded image is added.
			// Tapping the image at position 2 makes this reply replace item 2.
			if (currentIndex == -1) {
				imageAdapter.add(data.getResult());
			} else {
				imageAdapter.setItem(currentIndex, data.getResult());
			}
			break;
		case RequestFactory.TASK_PUBLISH_MAINTAIN:
			JsonResult<String> result_body = JsonResult.parse(result,
					new TypeToken<JsonResult<String>>() {
					}.getType());
			// The server message is shown before the success check, so the user sees it on both
			// outcomes.
			ToastUtils.show(mContext, result_body.getMsg());
			if (!result_body.isSuccess()) {
				return;
			}
			// The event is posted before finish so subscribers can refresh. A failed reply returns
			// above and keeps the form open.
			EventBus.getDefault().post(new PublishServiceEvent());
			finish();
			break;
		case RequestFactory.TASK_QUERY_SERVER_DETAIL:
			JsonResult<ServerDetail> dataDetail = JsonResult.parse(result,
					new TypeToken<JsonResult<ServerDetail>>() {
					}.getType());
			if (!dataDetail.isSuccess()) {
				ToastUtils.show(mContext, dataDetail.getMsg());
				return;
			}
			// Reached in ServerImpl mode. Keeping the result makes submit send the edit request
			// with its id.
			serverDetail = dataDetail.getResult();
			bindData(serverDetail);
			break;
		}
	}

	/**
	 * Passed to uploadImage with each picked batch.
	 */
	public static final int SERVER_MAINTAIN = 6;

	private ServerImpl serverImpl;
	/**
	 * With both this and serverImpl null, the screen is in publish mode; with either set, submit
	 * edits.
	 */
	private ServerDetail serverDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pub_maintain);
		// The extras are read before initView because initView picks the mode from them. A launch
		// through startIntent(Context) may have no extras, which the null checks allow.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("serverImpl")) {
			serverImpl = (ServerImpl) bundle.get("serverImpl");
		}
		if (bundle != null && bundle.containsKey("serverDetail")) {
			serverDetail = (ServerDetail) bundle.get("serverDetail");
		}
		initView();
		initPopup();
	}

	ProvinceCityPopupWindow popup;
	CategoryTypePopupWindow popup2;

	/**
	 * Each popup's second list starts with the first province's cities or the first category's
	 * types, so those lists must be non-empty. Both popups report to onPopupItemClick.
	 */
	private void initPopup() {
		popup = PopupHelper.createProvinceCityPopup(mContext);
		popup.setOnPopupItemClickListener(this);
		popup.setAdapter1(new PopupProvinceAdapter(mContext));
		popup.setAdapter2(new PopupCityAdapter(mContext, Province
				.getProvinces().get(0)));

		popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
		popup2.setOnPopupItemClickListener(this);
		popup2.setAdapter1(new PopupCategoryAdapter(mContext));
		popup2.setAdapter2(new PopupTypeAdapter(mContext, MachCategory
				.getCategories().get(0)));
	}

	private void initView() {
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);
		group = (RadioGroup) findViewById(R.id.group);
		etSpecification = (EditText) findViewById(R.id.et_specification);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etDetail = (EditText) findViewById(R.id.et_detailed_account);
		btnPublish = (Button) findViewById(R.id.btn_publish);
		gridView = (GridView) findViewById(R.id.gridView);
		rentPubLinear02 = (LinearLayout) findViewById(R.id.rent_pub_linear02);
		line = findViewById(R.id.line);

		btnPublish.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvType.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		// Starts empty in every mode; bindData swaps in a new adapter when the detail has
		// pictures.
		imageAdapter = new UploadImageAdapter(mContext, new ArrayList<>());
		gridView.setAdapter(imageAdapter);
		// If both extras are present, serverImpl takes precedence and the detail is fetched again.
		if (serverImpl != null) {
			rentPubLinear02.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			RequestFactory.queryServerDetailById(this, callback,
					serverImpl.getServer_id());
		} else if (serverDetail != null) {
			rentPubLinear02.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			bindData(serverDetail);
		} else {

			// In new mode, machineTypeId stays 0 until a type is picked; submit checks only that
			// tvType has text.
			City city = ExcavatorApp.getInstance().getCity();
			tvCity.setText(city.getName());
			cityId = city.getCid();
			if (ExcavatorApp.getInstance().getUserInfo() != null) {
				etPhone.setText(ExcavatorApp.getInstance().getUserInfo()
						.getMobile());
			}
		}
	}

	/**
	 * Copies the ids as well as the text, so a form that is not touched still submits the original
	 * city and type.
	 */
	private void bindData(ServerDetail serverDetail) {
		this.cityId = serverDetail.getCity_id();
		this.machineTypeId = serverDetail.getM_type();
		tvCity.setText(serverDetail.getCity());
		tvType.setText(serverDetail.getType_name());
		etSpecification.setText(serverDetail.getM_brand());
		etDetail.setText(serverDetail.getContent());
		etName.setText(serverDetail.getLinkman());
		etPhone.setText(serverDetail.getPhone());
		// Status 1 checks status1; any other value checks status2.
		group.check(serverDetail.getStatus() == 1 ? R.id.status1 : R.id.status2);
		// The adapter is replaced only when the list is non-empty. A null or empty list leaves the
		// current, possibly empty, adapter in place.
		if (serverDetail.getPic() != null && serverDetail.getPic().size() > 0) {
			imageAdapter = new UploadImageAdapter(mContext,
					serverDetail.getPic());
			gridView.setAdapter(imageAdapter);
		}
	}

	/**
	 * Without extras, onCreate opens the form in publish mode.
	 */
	public static void startIntent(Context context) {
		Intent it = new Intent(context, MaintainEditActivity.class);
		context.startActivity(it);
	}

	/**
	 * Opens edit mode, where the detail is fetched by this listing's server id.
	 */
	public static void startIntent(Context context, ServerImpl serverImpl) {
		Intent it = new Intent(context, MaintainEditActivity.class);
		it.putExtra("serverImpl", serverImpl);
		context.startActivity(it);
	}

	/**
	 * Opens edit mode and binds this detail at once, with no request.
	 */
	public static void startIntent(Context context, ServerDetail serverDatail) {
		Intent it = new Intent(context, MaintainEditActivity.class);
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
		case R.id.btn_publish:
			submit();
			break;
		}
	}

	/**
	 * Only City and MachType items change state; an item of any other type is ignored here.
	 */
	@Override
	public void onPopupItemClick(AdapterView<?> parent, View view,
			int position, long id) {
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

	/**
	 * The checks run in order, and the first failure shows its message and stops. The detail must
	 * be 5 to 100 characters after trimming: 4 fails, 5 and 100 pass, 101 fails.
	 */
	protected void submit() {
		String spec = etSpecification.getText().toString().trim();
		String detail = etDetail.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		// Any state other than status1 being checked, including no selection, sends 2.
		int status = group.getCheckedRadioButtonId() == R.id.status1 ? 1 : 2;
		if (TextUtils.isEmpty(tvCity.getText())) {
			ToastUtils.show(this, "请选择您所在的城市");
		} else if (TextUtils.isEmpty(tvType.getText())) {
			ToastUtils.show(this, "请选择您熟练掌握的机械类型");
		} else if (TextUtils.isEmpty(spec)) {
			ToastUtils.show(this, "请填写您熟练的机型");
		} else if (TextUtils.isEmpty(detail)) {
			ToastUtils.show(this, "请填写详情描述");
		} else if (detail.length() < 5 || detail.length() > 100) {
			ToastUtils.show(this, "详细描述（5-100字）");
		} else if (TextUtils.isEmpty(name)) {
			ToastUtils.show(this, "请填写联系人");
		} else if (!CheckMobileAndEmail.isPhoneNumber(phone)) {
			ToastUtils.show(mContext, R.string.please_input_phone);
		} else if (imageAdapter.getData() == null
				|| imageAdapter.getData().size() == 0) {
			ToastUtils.show(this, "请上传图片");
		} else {
			if (serverImpl == null && serverDetail == null) {
				RequestFactory.doPublishMaintain(this, callback, cityId,
						machineTypeId, spec, status, detail, name, phone,
						imageAdapter.getIds());
			} else {
				// In edit mode, serverDetail's id is preferred over serverImpl's.
				String id = serverDetail != null ? serverDetail.getId()
						: serverImpl.getId();
				RequestFactory.doEditMaintain(this, callback, cityId,
						machineTypeId, spec, status, detail, name, phone,
						imageAdapter.getIds(), id);
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, PhotoPickerActivity.class);
		// The picker is always opened with the camera option enabled.
		intent.putExtra("is_show_camera", true);
		// A null item opens the picker with MODE_MULTI and appends. An existing image opens it
		// with MODE_SINGLE and replaces that slot.
		if (parent.getItemAtPosition(position) == null) {
			currentIndex = -1;
			intent.putExtra("select_mode", PhotoPickerActivity.MODE_MULTI);
		} else {
			currentIndex = position;
			intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
		}
		// Request code 1 is the only code that onActivityResult accepts.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful picker result with request code 1 is handled. The chosen paths are
		// uploaded, and each reply lands in handler TASK_UPLOAD_IMG.
		if (resultCode == RESULT_OK && requestCode == 1) {
			// The picker returns its paths under the "picker_result" key.
			pathList = data
					.getStringArrayListExtra("picker_result");
			RequestFactory.uploadImage(this, callback, SERVER_MAINTAIN,
					pathList);
		}
	}
}
