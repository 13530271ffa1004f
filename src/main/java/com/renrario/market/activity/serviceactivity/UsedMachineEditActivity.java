/*
 * An Android form for creating or editing a used-machine listing: city, machine type, brand and
 * model, factory year, hours used, paperwork, price, payment style, description, contact and
 * photos. Which startIntent overload opened it decides the mode. With no extra it is a new
 * listing, prefilled with the app's current city and the user's mobile. With a ServerImpl it
 * fetches the detail by server id and binds the reply. With a ServerDetail it binds straight away.
 * Photos are uploaded as soon as the picker returns, and each returned ServerImage is added to the
 * grid or replaces one cell, depending on currentIndex. submit checks the fields in a fixed order
 * and sends the adapter's image ids to either the publish or the edit call.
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
import com.renrario.market.util.ViewUtils;
import com.renrario.market.weiget.BasePopupWindow;
import com.renrario.market.weiget.CategoryTypePopupWindow;
import com.renrario.market.weiget.ProvinceCityPopupWindow;
import com.renrario.market.widget.photopicker.PhotoPickerActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UsedMachineEditActivity extends BaseActivity implements View.OnClickListener,
        BasePopupWindow.OnPopupItemClickListener, AdapterView.OnItemClickListener {
    /**
     * Passed to RequestFactory.uploadImage as the upload kind; UsedMachineListActivity declares
     * the same value for its list queries.
     */
    public static final int USED_MACHINE = 3;
    private EditText etSpecification;
    private TextView tvCity;
    private TextView tvType;
    private TextView tvKnotStyle;
    private AlertDialog.Builder builder;
    private EditText etDetail;
    private Button btnPublish;
    private EditText etName;
    private EditText etPhone;
    private GridView gridView;
    private UploadImageAdapter imageAdapter;
    /**
     * -1 means the next uploaded image is appended; any other value is the grid position whose
     * image the upload reply replaces. onItemClick sets it before the picker opens, and nothing
     * resets it after a reply.
     */
    private int currentIndex = -1;
    /**
     * Paths from the latest picker result, all sent in one uploadImage call.
     */
    private List<String> pathList;
    private RadioGroup group;
    private EditText etYears; // 出厂年限
    private EditText etRentPrice; // 租赁价格
    private EditText etUsedHour; // 使用小时
    private TextView etProcedureInfo; // 手续信息
    private AlertDialog.Builder procedureBuilder;
    /**
     * Ids sent to the server. They are set by bindData, by the default-city branch of initView, or
     * by onPopupItemClick; machineTypeId stays 0 on a new listing until a type is picked.
     */
    private int cityId;
    private int machineTypeId;
    /**
     * Non-null only when opened through startIntent(Context, ServerImpl); it puts the screen in
     * edit mode and triggers the detail fetch.
     */
    private ServerImpl serverImpl;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        // One handler serves all three request kinds, told apart by the request code.
        switch (what) {
            case RequestFactory.TASK_PUBLISH_TWO_HAND_MAC:
                JsonResult<String> jsonResult = JsonResult.parse(response, new
                        TypeToken<JsonResult<String>>() {
                        }.getType());
                ToastUtils.show(mContext, jsonResult.getMsg());
                if (jsonResult.isSuccess()) {
                    // UsedMachineListActivity handles this event by reloading its list from page
                    // 1, so it shows the change once this screen closes.
                    EventBus.getDefault().post(new PublishServiceEvent());
                    UsedMachineEditActivity.this.finish();
                }
                break;
            case RequestFactory.TASK_UPLOAD_IMG:
                JsonResult<ServerImage> json = JsonResult.parse(response, new
                        TypeToken<JsonResult<ServerImage>>() {
                        }.getType());
                if (json.isSuccess()) {
                    // Single-select picks from a filled cell overwrite that cell; multi-select
                    // picks from the add cell are appended.
                    if (currentIndex == -1) {
                        imageAdapter.add(json.getResult());
                    } else {
                        imageAdapter.setItem(currentIndex, json.getResult());
                    }
                } else {
                    ToastUtils.show(mContext, json.getMsg());
                }
                break;
            case RequestFactory.TASK_QUERY_SERVER_DETAIL:
                JsonResult<ServerDetail> detailResult = JsonResult.parse(response, new
                        TypeToken<JsonResult<ServerDetail>>() {
                        }.getType());
                if (detailResult.isSuccess()) {
                    // Kept in the field so that submit sends the edit with this detail's id.
                    serverDatail = detailResult.getResult();
                    bindData(serverDatail);
                } else
                    ToastUtils.show(mContext, detailResult.getMsg());
                break;
        }

    }

    private LinearLayout rentPubLinear02;
    private View line;
    /**
     * Edit-mode detail, either from the intent or from the fetch reply. In submit its id is used
     * ahead of serverImpl's.
     */
    private ServerDetail serverDatail;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_two_hand_mac);
        // 获取抛进来的值
        Bundle bundle = getIntent().getExtras();
        // Both extras are read before initView, because initView chooses the mode from them.
        if (bundle != null && bundle.containsKey("serverImpl")) {
            serverImpl = (ServerImpl) bundle.get("serverImpl");
        }
        if (bundle != null && bundle.containsKey("serverDetail")) {
            serverDatail = (ServerDetail) bundle.get("serverDetail");
        }
        initView();
        initPopup();
    }

    ProvinceCityPopupWindow popup;
    CategoryTypePopupWindow popup2;

    private void initPopup() {
        // Each popup starts with its second list filled from the first province or category, so
        // both getProvinces and getCategories must be non-empty. Clicks go to onPopupItemClick,
        // which only acts on City and MachType items.
        popup = PopupHelper.createProvinceCityPopup(mContext);
        popup.setOnPopupItemClickListener(this);
        popup.setAdapter1(new PopupProvinceAdapter(mContext));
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
        rentPubLinear02 = (LinearLayout) findViewById(R.id.rent_pub_linear02);
        line = findViewById(R.id.line);

        etSpecification = (EditText) findViewById(R.id.et_specification);
        etYears = (EditText) findViewById(R.id.et_years);
        etRentPrice = (EditText) findViewById(R.id.et_rent_price);
        etName = (EditText) findViewById(R.id.et_name);
        etUsedHour = (EditText) findViewById(R.id.et_used_hour);
        etProcedureInfo = (TextView) findViewById(R.id.et_procedure_info);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etDetail = (EditText) findViewById(R.id.et_detailed_account);
        tvKnotStyle = (TextView) findViewById(R.id.tv_knot_style);
        btnPublish = (Button) findViewById(R.id.btn_publish);
        gridView = (GridView) findViewById(R.id.gridView);

        tvCity.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvKnotStyle.setOnClickListener(this);
        etYears.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        etProcedureInfo.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        // Starts empty for a new listing. onItemClick treats a position whose item is null as the
        // add cell.
        imageAdapter = new UploadImageAdapter(mContext, new ArrayList<>());
        gridView.setAdapter(imageAdapter);
        // Edit by summary and edit by detail both show the extra section; only the summary path
        // waits for a network reply before the fields fill.
        if (serverImpl != null) {
            rentPubLinear02.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());
        } else if (serverDatail != null) {
            rentPubLinear02.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            bindData(serverDatail);
        } else {
            // New listing: the defaults come from the app-wide city and, when someone is logged
            // in, their mobile.
            City city = ExcavatorApp.getInstance().getCity();
            tvCity.setText(city.getName());
            cityId = city.getCid();
            if (ExcavatorApp.getInstance().getUserInfo() != null)
                etPhone.setText(ExcavatorApp.getInstance().getUserInfo().getMobile());
        }
    }

    // 将详情页绑定到界面
    private void bindData(ServerDetail serverDatail) {
        // Copies every field of the detail into the form. A status of 1 checks status1, and any
        // other value checks status2.
        cityId = serverDatail.getCity_id();
        machineTypeId = serverDatail.getM_type();
        tvCity.setText(serverDatail.getCity());
        tvType.setText(serverDatail.getType_name());
        etSpecification.setText(serverDatail.getM_brand());
        etYears.setText(serverDatail.getOut_year());
        etRentPrice.setText(serverDatail.getPrice());
        etUsedHour.setText(serverDatail.getUse_hour());
        etProcedureInfo.setText(serverDatail.getProcedure());
        tvKnotStyle.setText(serverDatail.getPay_type());
        etDetail.setText(serverDatail.getContent());
        etName.setText(serverDatail.getLinkman());
        etPhone.setText(serverDatail.getPhone());
        group.check(serverDatail.getStatus() == 1 ? R.id.status1 : R.id.status2);
        // An empty or missing picture list keeps the current adapter rather than replacing it.
        if (serverDatail.getPic() != null && serverDatail.getPic().size() > 0) {
            // The field now points to the new adapter, so later add, setItem and getIds calls all
            // work on the bound pictures.
            imageAdapter = new UploadImageAdapter(mContext, serverDatail.getPic());
            gridView.setAdapter(imageAdapter);
        }
    }

    public static void startIntent(Context context) {
        Intent it = new Intent(context, UsedMachineEditActivity.class);
        context.startActivity(it);
    }

    public static void startIntent(Context context, ServerImpl serverImpl) {
        Intent it = new Intent(context, UsedMachineEditActivity.class);
        it.putExtra("serverImpl", serverImpl);
        context.startActivity(it);
    }

    public static void startIntent(Context context, ServerDetail serverDatail) {
        Intent it = new Intent(context, UsedMachineEditActivity.class);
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
            case R.id.tv_knot_style:
                // Shows the payment_method choices with tvKnotStyle as the target view; submit
                // later reads that view's text as payType.
                ViewUtils.AlertDialogShow(this, builder, tvKnotStyle, getResources()
                        .getStringArray(R.array.payment_method));
                break;
            case R.id.btn_publish:
                submit();
                break;
            case R.id.et_procedure_info:
                // Same dialog helper, using the procedure_info choices; etProcedureInfo's text
                // becomes the procedure value.
                ViewUtils.AlertDialogShow(this, procedureBuilder, etProcedureInfo, getResources()
                        .getStringArray(R.array.procedure_info));
                break;
        }
    }

    /**
     * 提交
     */
    protected void submit() {
        // All inputs are trimmed, so text made only of spaces counts as empty in the checks below.
        String brandType = etSpecification.getText().toString().trim();
        String payType = tvKnotStyle.getText().toString().trim();
        String details = etDetail.getText().toString().trim();
        String linkman = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String outYear = etYears.getText().toString().trim();
        String price = etRentPrice.getText().toString().trim();
        String useHour = etUsedHour.getText().toString().trim();
        String procedure = etProcedureInfo.getText().toString().trim();
        int status;
        // Any state other than status1, including no button checked, gives status 2.
        if (group.getCheckedRadioButtonId() == R.id.status1)
            status = 1;
        else
            status = 2;
        // Only the first failed check shows its toast, and nothing is sent until every check
        // passes.
        if (TextUtils.isEmpty(tvCity.getText())) {
            ToastUtils.show(this, "请选择您所在的城市");
        } else if (TextUtils.isEmpty(tvType.getText())) {
            ToastUtils.show(this, "请选择机械类型");
        } else if (TextUtils.isEmpty(brandType)) {
            ToastUtils.show(this, "请填写机器品牌及型号");
        } else if (TextUtils.isEmpty(outYear) || !outYear.matches("\\d{1,9}")) {
            ToastUtils.show(this, "请填写出厂年份");
        } else if (Integer.parseInt(outYear) < 2000) {
            ToastUtils.show(this, "出厂年份必须为2000年以后");
        } else if (TextUtils.isEmpty(useHour)) {
            ToastUtils.show(this, "请填写使用小时");
        } else if (TextUtils.isEmpty(procedure)) {
            ToastUtils.show(this, "请选择您拥有的手续资料");
        } else if (TextUtils.isEmpty(details)) {
            ToastUtils.show(this, "请填写详情描述");
        } else if (details.length() < 5 || details.length() > 100) {
            ToastUtils.show(this, "详细描述（5-100字）");
        } else if (TextUtils.isEmpty(linkman)) {
            ToastUtils.show(this, "请填写联系人");
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请填写手机号码");
        } else if (!CheckMobileAndEmail.isPhoneNumber(phone)) {
            ToastUtils.show(mContext, R.string.please_input_phone);
        } else if (imageAdapter.getData() == null || imageAdapter.getData().size() == 0) {
            ToastUtils.show(this, "请上传图片");
        } else {
            // With neither extra present this is a new listing. Only the edit call takes the
            // status value.
            if (serverImpl == null && serverDatail == null) {
                RequestFactory.doPublishUsedMac(this, callback, cityId,
                        machineTypeId, brandType, outYear,
                        useHour, procedure, price, payType, details, linkman, phone, imageAdapter
                                .getIds());
            } else {
                // A fetched or passed detail supplies the id; otherwise the id comes from the
                // summary.
                String id = serverDatail != null ? serverDatail.getId() : this.serverImpl.getId();
                RequestFactory.doEditUsedMac(this, callback, cityId,
                        machineTypeId, brandType, status, outYear, useHour, procedure, price,
                        payType, details, linkman, phone, imageAdapter.getIds(), id);
            }
        }
    }

    @Override
    public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only City and MachType items change the form. Other items from the popups' first lists
        // are ignored here.
        Object o = parent.getItemAtPosition(position);
        if (o instanceof City) {
            City city = (City) o;
            tvCity.setText(city.getName());
            cityId = city.getCid();
        } else if (o instanceof MachType) {
            MachType machType = (MachType) o;
            tvType.setText(machType.getName());
            machineTypeId = machType.getTid();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        // A null item marks the add cell, which opens multi-select and appends. A filled cell
        // opens single-select so that its one image can be replaced.
        if (parent.getItemAtPosition(position) == null) {
            currentIndex = -1;
            intent.putExtra("select_mode", PhotoPickerActivity.MODE_MULTI);
        } else {
            currentIndex = position;
            intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
        }
        // Request code 1 is the one onActivityResult checks for.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request code uploads nothing. The upload reply is
        // handled under TASK_UPLOAD_IMG.
        if (resultCode == RESULT_OK && requestCode == 1) {
            pathList = data.getStringArrayListExtra("picker_result");
            RequestFactory.uploadImage(this, callback, USED_MACHINE, pathList);
        }
    }

}
