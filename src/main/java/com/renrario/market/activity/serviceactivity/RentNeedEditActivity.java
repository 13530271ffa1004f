/*
 * Form for publishing a new rent-need post or editing an existing one, with the mode set by which
 * extra the Intent carries. onCreate reads the extras, then initView wires the fields and does one
 * of three things: fetches the post by its server id, binds a ServerDetail passed in, or prefills
 * city and phone for a new post. initPopup then builds the city and machine-type pickers. Picker
 * choices and loaded details both write the shared cityId and machineTypeId fields, which submit
 * sends with the checked text fields. onHttpResponse fills the form after a fetch, or after a
 * successful save posts PublishServiceEvent and closes.
 */
package com.renrario.market.activity.serviceactivity;

import android.app.AlertDialog;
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

/**
 * 租赁需求
 */
public class RentNeedEditActivity extends BaseActivity implements View.OnClickListener,
        BasePopupWindow.OnPopupItemClickListener {

    public static final int SERVER_RENTNEED = 1; // 租赁需求

    private TextView tvCity;
    private TextView tvType;
    private RadioGroup group;
    private LinearLayout rentPubLinear02;
    private View line;
    private EditText etSpecification; // 品牌、规格
    private EditText etRentPrice; // 租赁单价
    private EditText etNum; // 数量
    private EditText etDays; // 工期
    private TextView tvStartTime; // 最迟进场时间
    private TextView tvKnotStyle; // 结算方式
    private EditText etDetail; // 详情描述
    private EditText etName; // 联系人
    private EditText etPhone;
    private TextView tvClickSwitch; // 元/月或元/班台
    private Button btnPublish;

    private AlertDialog.Builder builder;

    ProvinceCityPopupWindow popup;
    CategoryTypePopupWindow popup2;
    /**
     * City id sent on submit: set from the app's current city for a new post, from the fetched or
     * passed detail when editing, and from any City picked in the popup.
     */
    private int cityId;
    /**
     * Machine type id sent on submit: it stays 0 for a new post until a MachType is picked, but
     * submit refuses to send while the type label is empty.
     */
    private int machineTypeId;
    /**
     * Set when opened from a list entry: its server id drives the detail fetch and, while no
     * detail has arrived, serves as the id of an edit.
     */
    private ServerImpl serverImpl;
    /**
     * Post being edited, either passed in or filled by the detail fetch; when set, submit edits
     * the post with this object's id instead of publishing a new one.
     */
    private ServerDetail serverDetail;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
        case RequestFactory.TASK_PUBLISH_RENT_INFO:
            JsonResult<String> jsonResult = JsonResult.parse(response, new TypeToken<JsonResult<String>>() {
            }.getType());
            ToastUtils.show(mContext, jsonResult.getMsg());
            if (jsonResult.isSuccess()) {
                EventBus.getDefault().post(new PublishServiceEvent());
                finish();
            }
            break;
        case RequestFactory.TASK_QUERY_SERVER_DETAIL:
            JsonResult<ServerDetail> detailResult = JsonResult.parse(response,
                    new TypeToken<JsonResult<ServerDetail>>() {
                    }.getType());
            if (!detailResult.isSuccess()) {
                ToastUtils.show(mContext, detailResult.getMsg());
                return;
            }
            // Stored so that a later submit edits this post by its own id.
            serverDetail = detailResult.getResult();
            bindData(serverDetail);
            break;
        default:
            break;
        }
    }

    /**
     * Copies a post into the form and the id fields, so an unchanged form resubmits the same city
     * and type. Numbers become text by concatenation with "", e.g. a num of 3 shows "3". Status 1
     * checks the first radio button and any other value the second, matching how submit maps the
     * buttons back to 1 and 2.
     */
    private void bindData(ServerDetail serverDetail) {
        cityId = serverDetail.getCity_id();
        machineTypeId = serverDetail.getM_type();

        tvCity.setText(serverDetail.getCity());
        tvType.setText(serverDetail.getType_name());
        etSpecification.setText(serverDetail.getM_brand());
        etRentPrice.setText(serverDetail.getPrice());
        etDays.setText(serverDetail.getTime_limit() + "");
        tvStartTime.setText(serverDetail.getStart_time());
        tvKnotStyle.setText(serverDetail.getPay_type());
        etNum.setText(serverDetail.getNum() + "");
        etDetail.setText(serverDetail.getContent());
        etName.setText(serverDetail.getLinkman());
        etPhone.setText(serverDetail.getPhone());
        tvClickSwitch.setText(serverDetail.getPrice_unit());
        group.check(serverDetail.getStatus() == 1 ? R.id.status1 : R.id.status2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras must be read before initView, because initView picks the mode from serverImpl and
        // serverDetail; with both absent the form starts as a new post.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rent_need_edit);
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

    /**
     * Both pickers report back to onPopupItemClick; their second-level lists are seeded with the
     * cities of the first province and the types of the first category.
     */
    private void initPopup() {
        popup = PopupHelper.createProvinceCityPopup(mContext);
        popup.setOnPopupItemClickListener(this);
        popup.setAdapter1(new PopupProvinceAdapter(mContext));
        popup.setAdapter2(new PopupCityAdapter(mContext, Province.getProvinces().get(0)));

        popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
        popup2.setOnPopupItemClickListener(this);
        popup2.setAdapter1(new PopupCategoryAdapter(mContext));
        popup2.setAdapter2(new PopupTypeAdapter(mContext, MachCategory.getCategories().get(0)));
    }

    /**
     * Looks up the form views, routes their clicks to onClick, then chooses the mode. The status
     * row (rentPubLinear02 and its divider line) is shown only in the two edit modes, since only
     * the edit request sends status.
     */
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
        tvKnotStyle = (TextView) findViewById(R.id.tv_knot_style);
        btnPublish = (Button) findViewById(R.id.btn_publish);
        etNum = (EditText) findViewById(R.id.et_num);
        etDays = (EditText) findViewById(R.id.et_days);
        tvStartTime = (TextView) findViewById(R.id.tv_latest_approach);

        tvCity.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvKnotStyle.setOnClickListener(this);
        tvStartTime.setOnClickListener(this);
        tvClickSwitch.setOnClickListener(this);
        btnPublish.setOnClickListener(this);

        if (serverImpl != null) {
            rentPubLinear02.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            // The form stays empty until the TASK_QUERY_SERVER_DETAIL reply reaches bindData.
            RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());

        } else if (serverDetail != null) {
            rentPubLinear02.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            bindData(serverDetail);
        } else {
            // New post: default to the app's current city, and prefill the phone only when the app
            // holds user info.
            City city = ExcavatorApp.getInstance().getCity();
            tvCity.setText(city.getName());
            cityId = city.getCid();
            if (ExcavatorApp.getInstance().getUserInfo() != null) {
                etPhone.setText(ExcavatorApp.getInstance().getUserInfo().getMobile());
            }
        }
    }

    /**
     * Opens the form for a new post.
     */
    public static void startIntent(Context context) {
        Intent it = new Intent(context, RentNeedEditActivity.class);
        context.startActivity(it);
    }

    /**
     * Opens the form to edit a list entry; the full details are fetched by its server id.
     */
    public static void startIntent(Context context, ServerImpl serverImpl) {
        Intent it = new Intent(context, RentNeedEditActivity.class);
        it.putExtra("serverImpl", serverImpl);
        context.startActivity(it);
    }

    /**
     * Opens the form with details already loaded, so no fetch is made.
     */
    public static void startIntent(Context context, ServerDetail serverDatail) {
        Intent it = new Intent(context, RentNeedEditActivity.class);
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
            // Toggles the price unit: "元/月" becomes "元/班台", and any other text, including an empty
            // label or a unit loaded from the server, becomes "元/月".
            if ("元/月".equals(tvClickSwitch.getText())) {
                tvClickSwitch.setText("元/班台");
            } else {
                tvClickSwitch.setText("元/月");
            }
            break;
        case R.id.tv_knot_style:
            // tvKnotStyle, the field submit reads as payType, is passed along with the
            // payment_method choices.
            ViewUtils.AlertDialogShow(this, builder, tvKnotStyle, getResources().getStringArray(R.array.payment_method));
            break;
        case R.id.btn_publish:
            submit();
            break;
        case R.id.tv_latest_approach:
            ViewUtils.showDataView(this, tvStartTime);
            break;
        }
    }

    /**
     * Reads every field, then checks them in screen order and stops at the first failure with a
     * toast naming it, so each tap reports one problem. Price and price unit are sent unchecked.
     * With neither serverImpl nor serverDetail it publishes; otherwise it edits and also sends the
     * radio status.
     */
    protected void submit() {
        String brandType = etSpecification.getText().toString().trim();
        String payType = tvKnotStyle.getText().toString().trim();
        String details = etDetail.getText().toString().trim();
        String linkman = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String priceUnit = tvClickSwitch.getText().toString().trim();
        String price = etRentPrice.getText().toString().trim();
        int status;
        // status1 maps to 1, anything else (including no checked button) to 2; the value is sent
        // only when editing.
        if (group.getCheckedRadioButtonId() == R.id.status1) {
            status = 1;
        } else {
            status = 2;
        }
        String num = etNum.getText().toString().trim();
        String days = etDays.getText().toString().trim();
        String startTime = tvStartTime.getText().toString().trim();

        if (TextUtils.isEmpty(tvCity.getText())) {
            ToastUtils.show(this, "请选择您所在的城市");
            return;
        }
        if (TextUtils.isEmpty(tvType.getText())) {
            ToastUtils.show(this, "请选择机械类型");
            return;
        }
        if (TextUtils.isEmpty(brandType)) {
            ToastUtils.show(this, "请填写您的机械品牌及规格要求");
            return;
        }
        // Num and days must be whole numbers of up to 9 digits, so Integer.parseInt below takes
        // them; "3.5" or "3000000000" asks for the field again.
        if (TextUtils.isEmpty(num) || !num.matches("\\d{1,9}")) {
            ToastUtils.show(this, "请填写数量");
            return;
        }
        if (TextUtils.isEmpty(days) || !days.matches("\\d{1,9}")) {
            ToastUtils.show(this, "请填写工期");
            return;
        }
        if (TextUtils.isEmpty(startTime)) {
            ToastUtils.show(this, "请选择最迟进场时间");
            return;
        }
        if (TextUtils.isEmpty(payType)) {
            ToastUtils.show(this, "请选择结款方式");
            return;
        }
        if (TextUtils.isEmpty(details)) {
            ToastUtils.show(this, "请填写详情描述");
            return;
        }
        // Bounds are inclusive: 4 characters are refused, 5 and 100 pass, 101 are refused.
        if (details.length() < 5 || details.length() > 100) {
            ToastUtils.show(this, "详细描述（5-100字）");
            return;
        }
        if (TextUtils.isEmpty(linkman)) {
            ToastUtils.show(this, "请填写联系人");
            return;
        }
        // An empty phone reaches this check too, since no emptiness test comes before it.
        if (!CheckMobileAndEmail.isPhoneNumber(phone)) {
            ToastUtils.show(mContext, R.string.please_input_phone);
            return;
        }
        if (serverImpl == null && serverDetail == null) {

            RequestFactory.doPublishRentNeed(this, callback, cityId, machineTypeId, brandType, Integer.parseInt(num),
                    Integer.parseInt(days), startTime, price, priceUnit, payType, details, linkman, phone);
        } else {
            // Prefers the detail's id; serverImpl's server id is used only when no detail was
            // passed in or has arrived.
            String id = serverDetail != null ? serverDetail.getId() : serverImpl.getServer_id();
            RequestFactory.doEditRentNeed(this, callback, cityId, machineTypeId, brandType, Integer.parseInt(num),
                    Integer.parseInt(days), startTime, price, priceUnit, payType, details, linkman, phone, status, id);
        }
    }

    @Override
    public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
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

}
