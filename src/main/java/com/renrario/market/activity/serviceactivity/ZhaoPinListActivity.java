/*
 * Shows a paged, pull-to-load list of service entries of type SERVER_ZHAOPIN, filtered by city,
 * machine type and status. Every load path (first open, a pick in one of three drop-down filter
 * popups, a PublishServiceEvent from the bus, or pulling at the list's end) raises the loading
 * counter and asks for the current page with the current filter fields. onHttpResponse ignores
 * every reply except the one that brings the counter to zero. It appends that reply's items,
 * advances the page and switches between the list and the empty view. A filter pick or publish
 * event first resets page to 1 and clears the adapter.
 */
package com.renrario.market.activity.serviceactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.PopupCategoryAdapter;
import com.renrario.market.adapter.PopupCityAdapter;
import com.renrario.market.adapter.PopupProvinceAdapter;
import com.renrario.market.adapter.PopupStateAdapter;
import com.renrario.market.adapter.PopupTypeAdapter;
import com.renrario.market.adapter.ServerImplAdapter;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachCategory;
import com.renrario.market.entity.MachType;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.entity.ServerStatus;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.PublishServiceEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.PopupHelper;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.weiget.BasePopupWindow;
import com.renrario.market.weiget.CategoryTypePopupWindow;
import com.renrario.market.weiget.ProvinceCityPopupWindow;
import com.renrario.market.weiget.StatePopupWindow;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 招聘列表页面
 */
public class ZhaoPinListActivity extends BaseActivity implements
        View.OnClickListener, BasePopupWindow.OnPopupItemClickListener,
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    private TextView tvPubRentInfo;
    private TextView tvCity;
    private TextView tvType;
    private TextView tvState;
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private PullToRefreshListView listView;
    private ServerImplAdapter adapter;
    /**
     * Next page number to request, starting at 1. It rises only after a reply brings items, and it
     * goes back to 1 whenever the list is cleared.
     */
    private int page = 1;
    // List pages asked for and not answered yet: only the newest one's reply counts.
    private int loading;
    ProvinceCityPopupWindow popup;
    CategoryTypePopupWindow popup2;
    StatePopupWindow popup3;
    public static final int SERVER_ZHAOPIN = 5;// 招聘服务类型

    private View nodata;

    /**
     * The current filters. A null field means no filter for that field, and all three are sent
     * with every list request.
     */
    private ServerStatus status;
    private MachType machType;
    private City city;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        // The pull indicator stops for every reply, even one that is dropped below. Example: a
        // filter pick while the first load is out raises loading to 2. The first reply to arrive
        // brings it to 1 and is dropped; the second brings it to 0 and is shown.
        listView.onRefreshComplete();
        // A newer request is still out, so this reply is for an earlier filter or keyword.
        if (--loading > 0) {
            return;
        }
        // The body is parsed as a JsonResult wrapping a list of ServerImpl. The anonymous
        // TypeToken keeps the generic list type for Gson.
        JsonResult<List<ServerImpl>> result = JsonResult.parse(response,
                new TypeToken<JsonResult<List<ServerImpl>>>() {
                }.getType());
        if (!result.isSuccess()) {
            // On failure the server message is shown and page is left unchanged, so the next pull
            // asks for the same page again.
            ToastUtils.show(mContext, result.getMsg());
        } else {
            List<ServerImpl> list = result.getResult();
            // A page with fewer than 10 items, or none, is taken as the last, and pulling is
            // turned off. For example, 7 items disable it and 10 leave it on. Only a reset turns
            // it back on.
            if (list == null || list.size() < 10) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            if (list != null && list.size() > 0) {
                adapter.addList(list);
                // The page only advances when items arrived, so the next pull asks for the page
                // after the last one loaded.
                page++;
            }
        }

        // page is still 1 only when nothing has loaded since the last reset, so an empty first
        // page shows the nodata view. An empty later page leaves the loaded rows visible.
        if (page == 1
                && (result.getResult() == null || result.getResult().size() == 0)) {
            listView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views. initView also sends the first
        // request, so loading starts as soon as the views exist.
        setContentView(R.layout.zhao_pin_info);
        initView();
        initPopup();
    }

    private void initView() {
        nodata = findViewById(R.id.nodata);
        tvPubRentInfo = (TextView) findViewById(R.id.tv_pub_rent_info);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvState = (TextView) findViewById(R.id.tv_state);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);
        listView = (PullToRefreshListView) findViewById(R.id.lv_rent);
        listView.setOnRefreshListener(this);
        // Only pulling at the end is allowed; it loads the next page rather than reloading the
        // first.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        tvPubRentInfo.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvState.setOnClickListener(this);
        adapter = new ServerImplAdapter(mContext, new ArrayList<ServerImpl>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // The first load asks for page 1 with all three filters null.
        loading++;
        RequestFactory.getRentListInfo(this, callback, SERVER_ZHAOPIN, city,
                machType, status, page);
        // Registering here and unregistering in onDestroy keeps event delivery within the
        // activity's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The bus calls this on the main thread. Only a PublishServiceEvent acts: it reloads from page
     * 1 with the current filters, and other BaseEvents are ignored.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof PublishServiceEvent) {
            page = 1;
            adapter.clearAll();
            // A short page may have turned pulling off, so it is turned back on for the fresh
            // list.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            loading++;
            RequestFactory.getRentListInfo(this, callback, SERVER_ZHAOPIN,
                    city, machType, status, page);
        }
    }

    private void initPopup() {
        // Each of the three popups reports picks to onPopupItemClick. On dismiss, each hides the
        // marker line that onClick showed under its tab.
        popup = PopupHelper.createProvinceCityPopup(mContext);
        popup.setOnPopupItemClickListener(this);
        popup.setAdapter1(new PopupProvinceAdapter(mContext));
        popup.setAdapter2(new PopupCityAdapter(mContext, new ArrayList<City>()));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                line1.setVisibility(View.GONE);
            }
        });

        popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
        popup2.setOnPopupItemClickListener(this);
        popup2.setAdapter1(new PopupCategoryAdapter(mContext));
        popup2.setAdapter2(new PopupTypeAdapter(mContext,
                new ArrayList<MachType>()));
        popup2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                line2.setVisibility(View.GONE);
            }
        });

        popup3 = PopupHelper.createStatePopupWindow(mContext);
        popup3.setOnPopupItemClickListener(this);
        // The state popup sets only its second column, filled with the status choices for this
        // service type.
        popup3.setAdapter2(new PopupStateAdapter(mContext, DataProvider
                .getServerStatus(SERVER_ZHAOPIN)));
        popup3.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                line3.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the list with no extras, so the filters always start empty.
     */
    public static void startIntent(Context context) {
        Intent intent = new Intent(context, ZhaoPinListActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab shows its marker line and drops its popup 10 px below the tab. The popup's
            // dismiss listener hides the line again.
            case R.id.tv_city:
                line1.setVisibility(View.VISIBLE);
                popup.showAsDropDown(tvCity, 0, 10);
                break;
            case R.id.tv_type:
                line2.setVisibility(View.VISIBLE);
                popup2.showAsDropDown(tvType, 0, 10);
                break;
            case R.id.tv_pub_rent_info:
                // The edit page opens only when dependLogin() returns true.
                if (dependLogin())
                    ZhaoPinEditActivity.startIntent(this);
                break;
            case R.id.tv_state:
                line3.setVisibility(View.VISIBLE);
                popup3.showAsDropDown(tvState, 0, 10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPopupItemClick(AdapterView<?> parent, View view, int position,
                                 long id) {

        // The type of the picked item tells which filter changed.
        Object obj = parent.getItemAtPosition(position);
        // Picking a whole province clears the city filter. The province is only shown on the tab
        // and is not sent with the request.
        if (obj instanceof Province) {
            city = null;
            tvCity.setText(((Province) obj).getName());
        } else if (obj instanceof City) {
            city = ((City) obj);
            tvCity.setText(city.getName());
        } else if (obj instanceof MachCategory) {
            machType = null;
            tvType.setText(((MachCategory) obj).getName());
        } else if (obj instanceof MachType) {
            machType = ((MachType) obj);
            tvType.setText(machType.getName());
        } else if (obj instanceof ServerStatus) {
            status = ((ServerStatus) obj);
            tvState.setText(status.getName());
            // The status with id "-1" keeps its name on the tab but clears the status filter.
            if ("-1".equals(status.getId()))
                status = null;
        }

        // Any pick, even an unmatched item, resets to page 1, empties the list, turns pulling back
        // on and reloads with the updated filters.
        page = 1;
        adapter.clearAll();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        loading++;
        RequestFactory.getRentListInfo(this, callback, SERVER_ZHAOPIN, city,
                machType, status, page);
    }

    @Override
    public void onItemClick(AdapterView<?> root, View view, int position,
                            long id) {
        // Marks the entry as clicked and redraws the list before opening its detail page.
        ServerImpl serverImpl = (ServerImpl) root.getItemAtPosition(position);
        serverImpl.setClicked(true);
        adapter.notifyDataSetChanged();
        ZhaoPinDetailActivity.startIntent(mContext, serverImpl);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the stored page, which onHttpResponse has already moved past the last loaded
        // one.
        loading++;
        RequestFactory.getRentListInfo(this, callback, SERVER_ZHAOPIN, city,
                machType, status, page);
    }
}
