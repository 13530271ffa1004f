/*
 * Lets a user create or edit an out-rent machine listing. With no extras the form starts with the
 * app's current city and the user's mobile number; with a ServerDetail it is filled at once, and
 * with a ServerImpl it is filled once the detail fetched by its server id returns. The two popups
 * set cityId and machineTypeId, which are what gets sent, while the TextViews only show names.
 * Grid taps open the photo picker, and each result is uploaded at once; the returned ServerImage
 * is appended or replaces a slot according to currentIndex. submit validates the fields in order
 * and then publishes or edits; a successful reply posts PublishServiceEvent and closes the screen.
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

/**
 * Acts as click listener for the form views, as item listener for both popups and as item listener
 * for the image grid.
 */
public class OutRentEditActivity extends BaseActivity implements View.OnClickListener, BasePopupWindow.OnPopupItemClickListener
        , AdapterView.OnItemClickListener {
    private TextView tvCity;
    private TextView tvType;
    private RadioGroup group;
    private EditText etSpecification;
    private EditText etYears;
    private EditText etRentPrice;
    private TextView tvClickSwitch;
    private TextView tvKnotStyle;
    private EditText etDetail;
    private EditText etName;
    private EditText etPhone;
    private Button btnPublish;
    private GridView gridView;

    /**
     * City picker. Its second column starts with the first province's cities.
     */
    ProvinceCityPopupWindow popup;
    /**
     * Machine-type picker. Its second column starts with the first category's types.
     */
    CategoryTypePopupWindow popup2;
    private UploadImageAdapter imageAdapter;
    /**
     * These two decide the mode: if both are null, submit publishes a new listing, and otherwise
     * it edits an existing one.
     */
    private ServerImpl serverImpl;
    private ServerDetail serverDetail;
    /**
     * Server type code passed to uploadImage.
     */
    public static final int SERVER_OUTRENT = 2;
    private LinearLayout rentPubLinear02;
    private View line;
    private AlertDialog.Builder builder;
    /**
     * -1 means the next uploaded image is appended. Any other value is the grid slot being
     * replaced. It is set when the picker opens and read when the upload response (TASK_UPLOAD_IMG) arrives.
     */
    private int currentIndex = -1;
    /**
     * Both ids are set together with the matching TextView by onPopupItemClick or bindData, so a
     * non-empty tvCity or tvType implies a chosen id. A new listing takes cityId from the app's
     * city.
     */
    private int cityId;
    private int machineTypeId;

    /**
     * Paths from the last picker result, uploaded together.
     */
    private List<String> pathList;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        // Any other request id is ignored here.
        switch (what) {
            // image upload result
            case RequestFactory.TASK_UPLOAD_IMG: {
                JsonResult<ServerImage> jsonres = JsonResult.parse(response, new TypeToken<JsonResult<ServerImage>>() {
                }.getType());
                if (!jsonres.isSuccess()) {
                    ToastUtils.show(mContext, jsonres.getMsg());
                } else {
                    if (currentIndex == -1) {
                        imageAdapter.add(jsonres.getResult());
                    } else {
                        imageAdapter.setItem(currentIndex, jsonres.getResult());
                    }
                }
                break;
            }
            // server detail query result
            case RequestFactory.TASK_QUERY_SERVER_DETAIL: {
                JsonResult<ServerDetail> jsonres = JsonResult.parse(response, new TypeToken<JsonResult<ServerDetail>>() {
                }.getType());
                if (!jsonres.isSuccess()) {
                    ToastUtils.show(mContext, jsonres.getMsg());
                } else {
                    // Stored so that submit can take the edit id from serverDetail once it has
                    // arrived.
                    serverDetail = jsonres.getResult();
                    bindData(serverDetail);
                }
                break;

            }
            // publish / edit result
            case RequestFactory.TASK_PUBLISH_OUT_RENT_INFO: {
                JsonResult<String> result = JsonResult.parse(response, new TypeToken<JsonResult<String>>() {
                }.getType());
                ToastUtils.show(mContext, result.getMsg());
                if (result.isSuccess()) {
                    // OutRentListActivity listens for this event and reloads from page 1.
                    EventBus.getDefault().post(new PublishServiceEvent());
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_rent_edit);
        Bundle bundle = getIntent().getExtras();
        // The extras must be read before initView, because initView chooses its fill mode from
        // them.
        if (bundle != null && bundle.containsKey("serverImpl")) {
            serverImpl = (ServerImpl) bundle.get("serverImpl");
        }
        if (bundle != null && bundle.containsKey("serverDetail")) {
            serverDetail = (ServerDetail) bundle.get("serverDetail");
        }
        initView();
        initPopup();
    }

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
        tvKnotStyle = (TextView) findViewById(R.id.tv_knot_style);
        btnPublish = (Button) findViewById(R.id.btn_publish);
        gridView = (GridView) findViewById(R.id.gridView);
        rentPubLinear02 = (LinearLayout) findViewById(R.id.rent_pub_linear02);
        line = findViewById(R.id.line);

        tvCity.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvKnotStyle.setOnClickListener(this);
        etYears.setOnClickListener(this);
        tvClickSwitch.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        // Starts empty so the grid can be tapped before any upload. bindData replaces it when the
        // listing has pictures.
        imageAdapter = new UploadImageAdapter(mContext, new ArrayList<>());
        gridView.setAdapter(imageAdapter);

        // If both extras are present, serverImpl wins and the detail is fetched again.
        if (serverImpl != null) {
            rentPubLinear02.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());
        } else if (serverDetail != null) {
            rentPubLinear02.setVisibility(View.VISIBLE);
            line.setVisibility(View.VISIBLE);
            bindData(serverDetail);
        } else {
            // New listing: the city comes from the app, and the phone from the logged-in user if
            // there is one.
            City city = ExcavatorApp.getInstance().getCity();
            tvCity.setText(city.getName());
            cityId = city.getCid();
            if (ExcavatorApp.getInstance().getUserInfo() != null) {
                etPhone.setText(ExcavatorApp.getInstance().getUserInfo().getMobile());
            }
        }
    }

    /**
     * Copies server values into the form and the two ids. The parameter may be the activity's
     * serverDetail or the fetched one.
     */
    private void bindData(ServerDetail serverDatail) {
        cityId = serverDatail.getCity_id();
        machineTypeId = serverDatail.getM_type();
        tvCity.setText(serverDatail.getCity());
        tvType.setText(serverDatail.getType_name());
        etSpecification.setText(serverDatail.getM_brand());
        etYears.setText(serverDatail.getOut_year());
        etRentPrice.setText(serverDatail.getPrice());
        tvKnotStyle.setText(serverDatail.getPay_type());
        etDetail.setText(serverDatail.getContent());
        etName.setText(serverDatail.getLinkman());
        etPhone.setText(serverDatail.getPhone());
        tvClickSwitch.setText(serverDatail.getPrice_unit());
        // Status 1 checks status1, and any other value checks status2. submit maps the radio back
        // the same way.
        group.check((serverDatail.getStatus() == 1) ? R.id.status1 : R.id.status2);
        // A null or empty list keeps the current adapter, so earlier uploads are not wiped.
        if (serverDatail.getPic() != null && serverDatail.getPic().size() > 0) {
            imageAdapter = new UploadImageAdapter(mContext, serverDatail.getPic());
            gridView.setAdapter(imageAdapter);
        }

    }

    /**
     * Opens an empty form to publish a new listing.
     */
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, OutRentEditActivity.class);
        context.startActivity(intent);
    }


    /**
     * Opens the form to edit a listing by fetching its detail.
     */
    public static void startIntent(Context context, ServerImpl serverImpl) {
        Intent intent = new Intent(context, OutRentEditActivity.class);
        intent.putExtra("serverImpl", serverImpl);
        context.startActivity(intent);
    }

    /**
     * Opens the form already filled from a detail that is in hand.
     */
    public static void startIntent(Context context, ServerDetail serverDatail) {
        Intent intent = new Intent(context, OutRentEditActivity.class);
        intent.putExtra("serverDetail", serverDatail);
        context.startActivity(intent);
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
            case R.id.tv_click_switch:
                // Toggles between the two unit labels. Any other text, such as a unit bound from
                // the server, becomes the first label.
                if ("元/月".equals(tvClickSwitch.getText())) {
                    tvClickSwitch.setText("元/班台");
                } else {
                    tvClickSwitch.setText("元/月");
                }
                break;
            case R.id.tv_knot_style:
                // Hands the payment_method string array and tvKnotStyle to
                // ViewUtils.AlertDialogShow.
                ViewUtils.AlertDialogShow(this, builder, tvKnotStyle, getResources().getStringArray(R.array.payment_method));
                break;
        }
    }

    /**
     * Checks the fields in order, and the first failure shows its toast and stops. rentPrice is
     * not checked and may be sent empty.
     */
    protected void submit() {
        String specification = etSpecification.getText().toString().trim();
        String knotStyle = tvKnotStyle.getText().toString().trim();
        String detail = etDetail.getText().toString().trim();
        String name = etName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String price_unit = tvClickSwitch.getText().toString().trim();
        String years = etYears.getText().toString().trim();
        String rentPrice = etRentPrice.getText().toString().trim();
        // Status is only sent by the edit request.
        int status = (group.getCheckedRadioButtonId() == R.id.status1) ? 1 : 2;
        if (TextUtils.isEmpty(tvCity.getText())) {
            ToastUtils.show(this, "请选择您所在的城市");
        } else if (TextUtils.isEmpty(tvType.getText())) {
            ToastUtils.show(this, "请选择机械类型");
        } else if (TextUtils.isEmpty(specification)) {
            ToastUtils.show(this, "请填写您的机械品牌及型号");
        } else if (TextUtils.isEmpty(years) || !years.matches("\\d{1,9}")) {
            ToastUtils.show(this, "请填写出厂年份");
        } else if (Integer.parseInt(years) < 2000) {
            ToastUtils.show(this, "出厂年份必须为2000年以后");
        } else if (TextUtils.isEmpty(knotStyle)) {
            ToastUtils.show(this, "请选择结款方式");
        } else if (TextUtils.isEmpty(detail)) {
            ToastUtils.show(this, "请填写详情描述");
        } else if (detail.length() < 5 || detail.length() > 100) {
            ToastUtils.show(this, "详细描述（5-100字）");
        } else if (TextUtils.isEmpty(name)) {
            ToastUtils.show(this, "请填写联系人");
        } else if (!CheckMobileAndEmail.isPhoneNumber(phone)) {
            ToastUtils.show(mContext, R.string.please_input_phone);
        } else if (imageAdapter.getData() == null || imageAdapter.getData().size() == 0) {
            ToastUtils.show(this, "请上传图片");
        } else {
            if (serverImpl == null && serverDetail == null) {
                RequestFactory.doPublishOutRent(this, callback, cityId, machineTypeId, specification, years, rentPrice, price_unit, knotStyle, detail, name, phone, imageAdapter.getIds());
            } else {
                // In serverImpl mode, serverDetail is filled when the query returns, so its id is
                // used from then on. Until then the id falls back to serverImpl.getId().
                String id = (serverDetail != null) ? serverDetail.getId() : serverImpl.getId();
                RequestFactory.doEditOutRent(this, callback, cityId, machineTypeId, specification, years, rentPrice, price_unit, knotStyle, detail, name, phone, imageAdapter.getIds(), status,id);
            }
        }
    }

    @Override
    public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only City and MachType picks change the form. Items of other types are ignored.
        Object object = parent.getItemAtPosition(position);
        if (object instanceof City) {
            City city = (City) object;
            tvCity.setText(city.getName());
            cityId = city.getCid();

        } else if (object instanceof MachType) {
            MachType type = (MachType) object;
            tvType.setText(type.getName());
            machineTypeId = type.getTid();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        intent.putExtra("is_show_camera", true);
        // A null item is treated as the empty add slot.
        if (parent.getItemAtPosition(position) == null) {
            // empty slot: pick a new image
            currentIndex = -1;
            intent.putExtra("select_mode", PhotoPickerActivity.MODE_MULTI);
        } else {
            // existing image: replace it
            currentIndex = position;
            intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
        }
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each picker result is uploaded at once under the out-rent server type. The response
        // lands in case TASK_UPLOAD_IMG.
        if (resultCode == RESULT_OK && requestCode == 1) {
            // The picker returns its selected paths under "picker_result".
            pathList = data.getStringArrayListExtra("picker_result");
            RequestFactory.uploadImage(this, callback, SERVER_OUTRENT, pathList);
        }
    }

}
