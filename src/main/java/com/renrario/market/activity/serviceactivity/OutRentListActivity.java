/*
 * Shows out-rent listings page by page, filtered by city, machine type and status, through
 * RequestFactory.getOutRentMac. Choosing any filter, or receiving a PublishServiceEvent, resets to
 * page 1, clears the adapter and requests again. Pulling from the end asks for the current page,
 * and each successful non-null reply appends its rows and advances page. The loading counter drops
 * replies that a later request has made stale, and a reply with fewer than 10 rows turns off
 * further pulls.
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

/**
 * @description 类描述 ：出租列表页面
 */
public class OutRentListActivity extends BaseActivity implements View.OnClickListener, BasePopupWindow.OnPopupItemClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    private TextView tvPubRentInfo;
    private View nodata;
    private TextView tvCity;
    private TextView tvType;
    private TextView tvState;
    private TextView line1;
    private TextView line2;
    private TextView line3;
    private PullToRefreshListView listView;
    private ServerImplPicAdapter adapter;
    /**
     * A null city, machType or status means that filter is not applied.
     */
    private City city;
    private MachType machType;
    ProvinceCityPopupWindow popup;
    CategoryTypePopupWindow popup2;
    StatePopupWindow popup3;
    /**
     * Next page to request. It starts at 1 and only advances after a successful reply.
     */
    private int page = 1;
    // List pages asked for and not answered yet: only the newest one's reply counts.
    private int loading;
    private ServerStatus status;
    public static final int SERVER_OUTRENT = 2;

    @Override
    protected void onHttpResponse(int action, String response) {
        super.onHttpResponse(action, response);
        // The refresh indicator is stopped for every reply, including the ones dropped below.
        listView.onRefreshComplete();
        // A newer request is still out, so this reply is for an earlier filter or keyword.
        if (--loading > 0) {
            return;
        }
        // page has not been advanced yet, so this is the page the reply answers. For example,
        // after two quick filter taps loading is 2: the first reply brings it to 1 and returns,
        // and the second brings it to 0 and is handled.
        int requestedPage = page;
        JsonResult<List<ServerImpl>> jsonres = JsonResult.parse(response, new TypeToken<JsonResult<List<ServerImpl>>>() {
        }.getType());
        if (!jsonres.isSuccess()) {
            ToastUtils.show(mContext, jsonres.getMsg());
        } else {
            List<ServerImpl> data = jsonres.getResult();
            // A short page is taken as the last one. For example, 7 rows turn off pulling, and
            // only a reset sets PULL_FROM_END again.
            if (data == null || data.size() < 10) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            if (data != null) {
                adapter.addList(data);
                page++;
            }
        }
        // The no-data view appears only when page 1 came back empty or failed. A failed later page
        // keeps the list shown.
        if (requestedPage == 1 && (jsonres.getResult() == null || jsonres.getResult().size() == 0)) {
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
        setContentView(R.layout.rend_info);
        initView();
        initPopup();
    }

    public static void startIntent(Context context){
        Intent intent = new Intent(context, OutRentListActivity.class);
        context.startActivity(intent);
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
        // Every request first increments loading, so the decrement in onHttpResponse stays
        // matched.
        loading++;
        RequestFactory.getOutRentMac(this, callback, SERVER_OUTRENT, city, machType, status, page);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called by EventBus on the main thread. A publish or edit from the edit screen reloads the
     * first page with the current filters.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof PublishServiceEvent) {
            page = 1;
            adapter.clearAll();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            loading++;
            RequestFactory.getOutRentMac(this, callback, SERVER_OUTRENT, city, machType, status, page);
        }
    }

    private void initPopup() {
        popup = PopupHelper.createProvinceCityPopup(mContext);
        popup.setOnPopupItemClickListener(this);
        popup.setAdapter1(new PopupProvinceAdapter(mContext));
        // Second column starts empty.
        popup.setAdapter2(new PopupCityAdapter(mContext, new ArrayList<City>()));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Each filter's underline is shown when its popup opens in onClick and hidden when
                // it is dismissed.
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
        // Status options for the out-rent server type.
        popup3.setAdapter2(new PopupStateAdapter(mContext, DataProvider.getServerStatus(SERVER_OUTRENT)));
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
                // Opens the publish form only when dependLogin returns true.
                if (dependLogin()) {
                    OutRentEditActivity.startIntent(this);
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
        Object object = parent.getItemAtPosition(position);
        // Picking a province clears the city filter and only shows the province name. Picking a
        // category clears the type filter in the same way.
        if (object instanceof Province) {
            city = null;
            Province province = (Province) object;
            tvCity.setText(province.getName());
        } else if (object instanceof City) {
            city = (City) object;
            tvCity.setText(city.getName());
        } else if (object instanceof MachCategory) {
            machType = null;
            MachCategory category = (MachCategory) object;
            tvType.setText(category.getName());
        } else if (object instanceof MachType) {
            machType = (MachType) object;
            tvType.setText(machType.getName());
        } else if (object instanceof ServerStatus) {
            status = (ServerStatus) object;
            tvState.setText(status.getName());
            // The "-1" status entry means no filter: its name is shown, but status is sent as
            // null.
            if ("-1".equals(status.getId())) {
                status = null;
            }
        }
        // Every pick resets paging and reloads, even when the filter did not change.
        page = 1;
        adapter.clearAll();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        loading++;
        RequestFactory.getOutRentMac(this, callback, SERVER_OUTRENT, city, machType, status, page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ServerImpl serverImpl = (ServerImpl) parent.getItemAtPosition(position);
        // Marks the row as clicked and redraws the list before opening the detail screen.
        serverImpl.setClicked(true);
        adapter.notifyDataSetChanged();
        OutRentDetailActivity.startIntent(mContext, serverImpl);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Uses page, which already points past the last page loaded.
        loading++;
        RequestFactory.getOutRentMac(this, callback, SERVER_OUTRENT, city, machType, status, page);
    }
}
