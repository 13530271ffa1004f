/*
 * A paged list of used-machine listings, filtered by city, machine type and status through three
 * drop-down popups, with pull-up to load the next page. A filter pick, a PublishServiceEvent, and
 * the first load all reset to page 1 and request the list again; a pull requests the current page.
 * The loading counter counts requests that have no reply yet, so only the reply that brings it
 * back to zero is applied. An applied reply appends rows and advances page, turns off pulling when
 * fewer than 10 rows came back, and shows the no-data view when the first page is empty. A row tap
 * opens the listing's detail, and the publish button opens UsedMachineEditActivity for a logged-in
 * user.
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
import com.renrario.market.adapter.ServerImplPicAdapter;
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

// 二手机列表界面
public class UsedMachineListActivity extends BaseActivity implements View.OnClickListener,
        BasePopupWindow.OnPopupItemClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Passed to getOutRentMac as the listing kind and to DataProvider.getServerStatus for the
     * status choices.
     */
    public static final int USED_MACHINE = 3;
    private PullToRefreshListView listView;
    private TextView tvPubRentInfo;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        // Runs on every reply, even skipped ones, so the pull indicator always stops.
        listView.onRefreshComplete();
        // A newer request is still out, so this reply is for an earlier filter or keyword.
        if (--loading > 0) {
            return;
        }
        JsonResult<List<ServerImpl>> jsonResult = JsonResult.parse(response,
                new TypeToken<JsonResult<List<ServerImpl>>>() {
                }.getType());
        // Read before page is advanced below, so the empty-result check refers to the page that
        // just loaded.
        boolean firstPage = page == 1;
        if (!jsonResult.isSuccess()) {
            ToastUtils.show(mContext, jsonResult.getMsg());
        }
        if (jsonResult.isSuccess()) {
            List<ServerImpl> list = jsonResult.getResult();
            // 如果第一页的总数小了10，就意味着根本没有第二页，此时是不该让用户再上拉了
            if (list == null || list.size() < 10) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            // A failed reply or a null list leaves page as it was, so the next pull asks for the
            // same page again.
            if (list != null) {
                adapter.addList(list);
                page++;
            }
        }
        // The no-data view appears only for a first page whose result is null or empty; an empty
        // later page keeps the rows already shown.
        if (firstPage && (jsonResult.getResult() == null || jsonResult.getResult().size() == 0)) {
            listView.setVisibility(View.GONE);
            nodata.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            nodata.setVisibility(View.GONE);
        }
    }

    private TextView tvCity;
    private TextView tvType;
    /**
     * 1-based number of the next page to request; it goes up by one after each applied non-null
     * reply.
     */
    private int page = 1;
    // List pages asked for and not answered yet: only the newest one's reply counts.
    private int loading;
    private TextView tvState;
    private TextView line1; // 下划线1
    private TextView line2; // 下划线2
    private TextView line3; // 下划线3
    private View nodata;
    /**
     * A null filter sends no value for that criterion. Picking a province or category clears city
     * or machType, and the "-1" status clears status.
     */
    private City city;
    private MachType machType;
    private ServerStatus status;

    private ServerImplPicAdapter adapter;

    public static void startIntent(Context context) {
        Intent it = new Intent(context, UsedMachineListActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.two_hand_mac1);
        initView();
        initPopup();
    }

    private void initView() {
        nodata = findViewById(R.id.nodata);
        tvPubRentInfo = (TextView) findViewById(R.id.tv_pub_rent_info);
        tvPubRentInfo.setOnClickListener(this);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvState = (TextView) findViewById(R.id.tv_state);
        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);
        listView = (PullToRefreshListView) findViewById(R.id.lv_rent);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tvPubRentInfo.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvState.setOnClickListener(this);
        adapter = new ServerImplPicAdapter(mContext, new ArrayList<ServerImpl>());
        listView.setAdapter(adapter);
        // The first request is counted like every other, so its reply passes the loading check.
        loading++;
        RequestFactory.getOutRentMac(this, callback, USED_MACHINE, city, machType, status, page);
        // Registered here and unregistered in onDestroy, so publish events arrive only while this
        // screen exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reacts only to PublishServiceEvent, which the edit screen posts after a successful save.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof PublishServiceEvent) {
            page = 1;
            adapter.clearAll();
            // Pulling is turned back on because a short earlier page may have disabled it.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            loading++;
            RequestFactory.getOutRentMac(this, callback, USED_MACHINE, city, machType, status, page);
        }
    }

    ProvinceCityPopupWindow popup;
    CategoryTypePopupWindow popup2;
    StatePopupWindow popup3;

    private void initPopup() {
        popup = PopupHelper.createProvinceCityPopup(mContext);
        popup.setOnPopupItemClickListener(this);
        popup.setAdapter1(new PopupProvinceAdapter(mContext));
        // The second lists of the city and type popups start empty.
        popup.setAdapter2(new PopupCityAdapter(mContext, new ArrayList<City>()));
        // Each popup's dismiss hides the underline that onClick showed for its tab.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                line1.setVisibility(View.GONE);
            }
        });
        popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
        popup2.setOnPopupItemClickListener(this);
        popup2.setAdapter1(new PopupCategoryAdapter(mContext));
        popup2.setAdapter2(new PopupTypeAdapter(mContext, new ArrayList<MachType>()));
        popup2.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                line2.setVisibility(View.GONE);
            }
        });
        popup3 = PopupHelper.createStatePopupWindow(mContext);
        popup3.setOnPopupItemClickListener(this);
        popup3.setAdapter2(new PopupStateAdapter(mContext, DataProvider.getServerStatus(USED_MACHINE)));
        popup3.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                line3.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                line1.setVisibility(View.VISIBLE);
                popup.showAsDropDown(tvCity, 0, 10);
                break;
            case R.id.tv_type:
                line2.setVisibility(View.VISIBLE);
                popup2.showAsDropDown(tvType, 0, 10);
                break;
            case R.id.tv_pub_rent_info:
                // dependLogin decides whether the edit screen may open for a new listing.
                if (dependLogin()) {
                    UsedMachineEditActivity.startIntent(this);
                }
                break;
            case R.id.tv_state:
                line3.setVisibility(View.VISIBLE);
                popup3.showAsDropDown(tvState, 0, 10);
                break;
        }
    }

    @Override
    public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        if (o instanceof Province) {
            // Picking a whole province shows its name, but the request then carries no city.
            city = null;
            tvCity.setText(((Province) o).getName());
        } else if (o instanceof City) {
            city = (City) o;
            tvCity.setText(city.getName());
        } else if (o instanceof MachCategory) {
            machType = null;
            tvType.setText(((MachCategory) o).getName());
        } else if (o instanceof MachType) {
            machType = (MachType) o;
            tvType.setText(machType.getName());
        } else if (o instanceof ServerStatus) {
            status = (ServerStatus) o;
            tvState.setText(status.getName());
            if ("-1".equals(status.getId())) {
                // 需要全部状态时将status状态设置为null
                status = null;
            }
        }
        // Every popup pick, whether province, city, category, type or status, restarts the list
        // from page 1 with pulling turned back on.
        page = 1;
        adapter.clearAll();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        loading++;
        RequestFactory.getOutRentMac(this, callback, USED_MACHINE, city, machType, status, page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServerImpl serverImpl = (ServerImpl) parent.getItemAtPosition(position);
        // Marks the row as visited and redraws the list before the detail screen opens.
        serverImpl.setClicked(true);
        adapter.notifyDataSetChanged();
        UsedMachineDetailActivity.startIntent(mContext, serverImpl);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // page already points past the last applied reply, so a pull fetches the next page with
        // the current filters.
        loading++;
        RequestFactory.getOutRentMac(this, callback, USED_MACHINE, city, machType, status, page);
    }
}
