/*
 * Form for publishing a new recruitment post or editing an existing one, with the mode chosen from
 * the launch extras. A serverImpl extra triggers a detail request whose response fills the form, a
 * serverDetail extra fills it at once, and with neither the form starts from the app's city and
 * the user's mobile. Popup pickers set the city and machine type, keeping their ids in cityId and
 * machineTypeId for the request. submit checks the fields in a fixed order and then sends either a
 * publish or an edit request. A successful TASK_PUBLISH_ZHAOPIN response posts PublishServiceEvent
 * and closes the screen.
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
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachCategory;
import com.renrario.market.entity.MachType;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.ServerDetail;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.event.PublishServiceEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.CheckMobileAndEmail;
import com.renrario.market.util.PopupHelper;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.util.ViewUtils;
import com.renrario.market.weiget.BasePopupWindow;
import com.renrario.market.weiget.CategoryTypePopupWindow;
import com.renrario.market.weiget.ProvinceCityPopupWindow;
import com.ypy.eventbus.EventBus;

public class ZhaoPinEditActivity extends BaseActivity implements View.OnClickListener, BasePopupWindow.OnPopupItemClickListener {
	private TextView tvCity, tvType;
	private RadioGroup group;
	private LinearLayout rentPubLinear02;
	private View line;
	private EditText etSpecification, etRentPrice;
	private EditText etName, etPhone;
	private EditText etDetail, etYear;
	
	private TextView tvStartTime;
	
	private TextView tvClickSwitch;
	private Button btnPublish;

	/**
	 * Whichever extra is present picks the mode in initView; submit sends an edit whenever either
	 * of these is non-null.
	 */
	private ServerImpl serverImpl;
	private ServerDetail serverDetail;

	/**
	 * Ids sent with the request. They come from bindData, from the app's city in new-post mode, or
	 * from popup picks; machineTypeId stays 0 until a type is picked or bound.
	 */
	private int cityId;
	private int machineTypeId;

	public static final int SERVER_ZHAOPIN = 5;

	@Override
	protected void onHttpResponse(int requestId, String result) {
		super.onHttpResponse(requestId, result);
		switch (requestId) {
		// The message is shown for both outcomes; only success notifies subscribers and finishes
		// the activity.
		case RequestFactory.TASK_PUBLISH_ZHAOPIN:
			JsonResult<String> publishResult = JsonResult.parse(result, new TypeToken<JsonResult<String>>() {
			}.getType());
			ToastUtils.show(mContext, publishResult.getMsg());
			if (publishResult.isSuccess()) {
				EventBus.getDefault().post(new PublishServiceEvent());
				finish();
			}
			break;
		case RequestFactory.TASK_QUERY_SERVER_DETAIL:
			JsonResult<ServerDetail> dataEntity = JsonResult.parse(result, new TypeToken<JsonResult<ServerDetail>>() {
			}.getType());
			// A failed detail response shows the server message and leaves the form as it was.
			if (!dataEntity.isSuccess()) {
				ToastUtils.show(mContext, dataEntity.getMsg());
			} else {
				serverDetail = dataEntity.getResult();
				bindData(serverDetail);
			}
			break;
		default:
			break;
		}
	}

	private void bindData(ServerDetail serverDetail) {
		// Storing the ids here means that submitting without opening the popups resends the post's
		// original city and type.
		cityId = serverDetail.getCity_id();
		machineTypeId = serverDetail.getM_type();
		tvCity.setText(serverDetail.getCity());
		tvType.setText(serverDetail.getType_name());
		etSpecification.setText(serverDetail.getM_brand());
		etRentPrice.setText(serverDetail.getPrice());
		tvStartTime.setText(serverDetail.getStart_time());
		etYear.setText(String.valueOf(serverDetail.getTime_limit()));
		etDetail.setText(serverDetail.getContent());
		etName.setText(serverDetail.getLinkman());
		etPhone.setText(serverDetail.getPhone());
		// The unit is shown as received; a tap on tvClickSwitch later replaces it.
		tvClickSwitch.setText(serverDetail.getPrice_unit());
		// Status 1 checks status1 and any other value checks status2; submit maps the buttons back
		// to 1 and 2 the same way.
		group.check((serverDetail.getStatus() == 1) ? R.id.status1 : R.id.status2);
	}

	/**
	 * Two-level pickers, province then city and category then type, created in initPopup and
	 * opened from onClick.
	 */
	ProvinceCityPopupWindow popup;
	CategoryTypePopupWindow popup2;

	/** 初始化popwindow */
	private void initPopup() {
		popup = PopupHelper.createProvinceCityPopup(mContext);
		popup.setOnPopupItemClickListener(this);
		popup.setAdapter1(new PopupProvinceAdapter(mContext));
		// The second list starts on the first province's cities, so Province.getProvinces() must
		// not be empty; the same holds for MachCategory.getCategories() below.
		popup.setAdapter2(new PopupCityAdapter(mContext, Province.getProvinces().get(0)));

		popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
		popup2.setOnPopupItemClickListener(this);
		popup2.setAdapter1(new PopupCategoryAdapter(mContext));
		popup2.setAdapter2(new PopupTypeAdapter(mContext, MachCategory.getCategories().get(0)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_zhao_pin);
		// The bundle is null when the activity is started with no extra, which leads to new-post
		// mode.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("serverImpl")){
			serverImpl = (ServerImpl) bundle.get("serverImpl");
		}
		if(bundle != null && bundle.containsKey("serverDetail")){
			serverDetail = (ServerDetail) bundle.get("serverDetail");
		}
		// initView runs before initPopup; the popups are only needed when a field is clicked
		// later.
		initView();
		initPopup();
	}

	private void initView() {
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);

		group = (RadioGroup) findViewById(R.id.group);
		rentPubLinear02 = (LinearLayout) findViewById(R.id.rent_pub_linear02);
		line = findViewById(R.id.line);
		etSpecification = (EditText) findViewById(R.id.et_specification);
		etRentPrice = (EditText) findViewById(R.id.et_price);
		etName = (EditText) findViewById(R.id.et_name);
		etPhone = (EditText) findViewById(R.id.et_phone);
		etDetail = (EditText) findViewById(R.id.et_detailed_account);
		tvClickSwitch = (TextView) findViewById(R.id.tv_click_switch);
		btnPublish = (Button) findViewById(R.id.btn_publish);
		etYear = (EditText) findViewById(R.id.et_years);
		tvStartTime = (TextView)findViewById(R.id.tv_latest_approach);
		tvCity.setOnClickListener(this);
		tvType.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		tvClickSwitch.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		// If both extras are present, serverImpl wins: the detail is fetched and bound in
		// onHttpResponse. With only serverDetail, the form binds at once.
		if (serverImpl != null) {
			// The extra row and its divider are shown only in the two edit modes.
			rentPubLinear02.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());
		} else if(serverDetail != null){
			rentPubLinear02.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			bindData(serverDetail);
		} else {
			// New post: the city defaults to the app's current city and its id, and the phone
			// defaults to the logged-in user's mobile when there is one.
			City city = ExcavatorApp.getInstance().getCity();
			tvCity.setText(city.getName());
			cityId = city.getCid();
			if (ExcavatorApp.getInstance().getUserInfo() != null) {
				etPhone.setText(ExcavatorApp.getInstance().getUserInfo().getMobile());
			}
		}
	}

	public static void startIntent(Context context) {
		Intent it = new Intent(context, ZhaoPinEditActivity.class);
		context.startActivity(it);
	}

	public static void startIntent(Context context, ServerImpl serverImpl) {
		Intent it = new Intent(context, ZhaoPinEditActivity.class);
		it.putExtra("serverImpl", serverImpl);
		context.startActivity(it);
	}

	/**
	 * The detail screen's edit button calls this overload; if it passes null, onCreate reads null
	 * under the key, and initView falls through to new-post mode.
	 */
	public static void startIntent(Context context, ServerDetail serverDatail) {
		Intent it = new Intent(context, ZhaoPinEditActivity.class);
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
			// Every tap sets the same unit text, so repeated taps do not cycle between units.
			tvClickSwitch.setText("元/月");
			break;
		case R.id.btn_publish:
			submit();
			break;
		case R.id.tv_latest_approach:
			// tvStartTime is handed to ViewUtils.showDataView, and submit later reads that view's
			// text as the start time.
			ViewUtils.showDataView(this, tvStartTime);
			break;
		}
	}

	@Override
	public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only City and MachType items change the form; any other item type is ignored here.
		Object item = parent.getItemAtPosition(position);
		if (item instanceof City) {
			City city = (City) item;
			tvCity.setText(city.getName());
			cityId = city.getCid();
		} else if (item instanceof MachType) {
			MachType type = (MachType) item;
			tvType.setText(type.getName());
			machineTypeId = type.getTid();
		}
	}

	protected void submit() {
		// 获取数据
		String brandType = etSpecification.getText().toString().trim();
		String details = etDetail.getText().toString().trim();
		String linkman = etName.getText().toString().trim();
		String phone = etPhone.getText().toString().trim();
		String priceUnit = tvClickSwitch.getText().toString().trim();
		String price = etRentPrice.getText().toString().trim();
		// The -1 never reaches a request: status1 gives 1 and anything else, including no
		// selection, gives 2. Status is sent only with an edit.
		int status = -1;
		if (group.getCheckedRadioButtonId() == R.id.status1) {
			status = 1;
		} else {
			status = 2;
		}
		String workYear = etYear.getText().toString().trim();
		String startTime = tvStartTime.getText().toString().trim();
		
		// The checks run in order, and only the first failure is shown; nothing is sent until
		// every check passes.
		if (TextUtils.isEmpty(tvCity.getText())) {
			ToastUtils.show(this, "请选择您所在的城市");
		} else if (TextUtils.isEmpty(tvType.getText())) {
			ToastUtils.show(this, "请选择机械类型");
		} else if (TextUtils.isEmpty(brandType)) {
			ToastUtils.show(this, "请填写您的机械型号");
		} else if (TextUtils.isEmpty(workYear) || !workYear.matches("\\d{1,9}")) {
			ToastUtils.show(this, "请填写您对最低工龄的要求");
		} else if (TextUtils.isEmpty(startTime)) {
			ToastUtils.show(this, "请选择上岗时间");
		} else if (TextUtils.isEmpty(details)) {
			ToastUtils.show(this, "请填写详情描述");
		} else if(details.length() < 5 || details.length() > 100){
			ToastUtils.show(this, "详细描述（5-100字）");
		}else if (TextUtils.isEmpty(linkman)) {
			ToastUtils.show(this, "请填写联系人");
		} else if (!CheckMobileAndEmail.isPhoneNumber(phone)) {
			ToastUtils.show(mContext, R.string.please_input_phone);
		} else {
			// With neither extra this is a new post, and the publish request carries no status or
			// id.
			if (serverImpl == null && serverDetail == null) {
				RequestFactory.doPublishZhaoPin(this, callback, cityId, machineTypeId, brandType, Integer.parseInt(workYear), startTime, price, priceUnit, details, linkman, phone);
			} else {
				// The loaded detail's id is preferred. In serverImpl mode it is set once the TASK_QUERY_SERVER_DETAIL
				// response binds.
				String server_id = (serverDetail != null) ? serverDetail.getId() : serverImpl.getServer_id();
				RequestFactory.doEditZhaoPin(this, callback, cityId, machineTypeId, status, brandType, Integer.parseInt(workYear), startTime, price, priceUnit, details, linkman, phone, server_id);
			}
		}
	}

}
