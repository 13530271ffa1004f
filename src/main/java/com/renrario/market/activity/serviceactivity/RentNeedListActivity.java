/*
 * Lists rent-need posts page by page, filtered by city, machine type and status chosen from three
 * dropdown popups. The first load, every filter pick and each PublishServiceEvent clear the
 * adapter and ask for page 1; pulling from the end asks for the current page. Each request raises
 * the shared loading counter and onHttpResponse lowers it, so only the reply to the newest request
 * is shown. Replies append rows and advance page, turn paging off once a short page arrives, and
 * switch to the nodata view when page 1 is empty.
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
 * 租需求列表
 */
public class RentNeedListActivity extends BaseActivity implements View.OnClickListener,
        BasePopupWindow.OnPopupItemClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Service type sent with every list request and used to pick the status choices.
     */
    public static final int SERVER_RENTNEED = 1; // 租赁需求

    private PullToRefreshListView listView;
    private ServerImplAdapter adapter;
    /**
     * Reset to 1 on every reload and advanced only after a reply that carries a list.
     */
    private int page = 1; // 租机列表当前页
    // List pages asked for and not answered yet: only the newest one's reply counts.
    private int loading;

    private TextView tvPubRentInfo;
    private TextView tvCity;
    private TextView tvType;
    private TextView tvState;

    /**
     * Markers under the three filter labels: each is shown while its popup is open and hidden when
     * that popup is dismissed.
     */
    private TextView line1;
    private TextView line2;
    private TextView line3;

    ProvinceCityPopupWindow popup;
    CategoryTypePopupWindow popup2;
    StatePopupWindow popup3;

    /**
     * Current filters; null means no filter on that field and is passed to the request as null.
     */
    private City city;
    private MachType machType;
    private ServerStatus status;

    private View nodata;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        listView.onRefreshComplete();
        // A newer request is still out, so this reply is for an earlier filter or keyword.
        if (--loading > 0) {
            return;
        }
        // Taken before page++ below, so it tells whether this reply was for page 1.
        boolean firstPage = page == 1;
        JsonResult<List<ServerImpl>> jsonResult = JsonResult.parse(response,
                new TypeToken<JsonResult<List<ServerImpl>>>() {
                }.getType());
        if (!jsonResult.isSuccess()) {
            ToastUtils.show(mContext, jsonResult.getMsg());
        } else {
            List<ServerImpl> list = jsonResult.getResult();
            // A page with fewer than 10 items, or none, is taken as the last one and turns
            // pull-to-load off; each reload turns it back on.
            if (list == null || list.size() < 10) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
            if (list != null) {
                adapter.addList(list);
                page++;
            }
        }
        // A first page with a null or empty result shows nodata in place of the list; a later
        // empty page keeps the rows already shown.
        if (firstPage && (jsonResult.getResult() == null || jsonResult.getResult().size() == 0)) {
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
        setContentView(R.layout.rend_need_info);
        initView();
        initPopup();
    }

    /**
     * Starts in PULL_FROM_END mode so pulling loads further pages, and sends the first unfiltered
     * request for page 1 before registering for events.
     */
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
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tvPubRentInfo.setOnClickListener(this);
        tvCity.setOnClickListener(this);
        tvType.setOnClickListener(this);
        tvState.setOnClickListener(this);

        adapter = new ServerImplAdapter(mContext, new ArrayList<ServerImpl>());

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        loading++;
        RequestFactory.getRentListInfo(this, callback, SERVER_RENTNEED, city, machType, status, page); // 初始化租需求列表
        // Paired with unregister in onDestroy; while registered, onEventMainThread receives posted
        // events on the main thread.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Reloads from page 1 with the current filters when the edit screen reports a saved post,
     * first clearing rows and re-enabling paging, as a filter pick does.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof PublishServiceEvent) {
            page = 1;
            adapter.clearAll();
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            loading++;
            RequestFactory.getRentListInfo(this, callback, SERVER_RENTNEED, city, machType, status, page);
        }
    }

    /**
     * Second-level lists start empty, and the status popup gets only a second-level adapter,
     * filled with the rent-need statuses from DataProvider.
     */
    private void initPopup() {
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
        popup2.setAdapter2(new PopupTypeAdapter(mContext, new ArrayList<MachType>()));
        popup2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                line2.setVisibility(View.GONE);
            }
        });

        popup3 = PopupHelper.createStatePopupWindow(mContext);
        popup3.setOnPopupItemClickListener(this);
        popup3.setAdapter2(new PopupStateAdapter(mContext, DataProvider.getServerStatus(SERVER_RENTNEED)));

        popup3.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                line3.setVisibility(View.GONE);
            }
        });

    }

    public static void startIntent(Context context) {
        Intent it = new Intent(context, RentNeedListActivity.class);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_city: {
            line1.setVisibility(View.VISIBLE);
            popup.showAsDropDown(tvCity, 0, 10);
            break;
        }
        case R.id.tv_type: {
            line2.setVisibility(View.VISIBLE);
            popup2.showAsDropDown(tvType, 0, 10);
            break;
        }
        case R.id.tv_pub_rent_info: {// 发布租信息
            // Opens the new-post form only when dependLogin returns true.
            if (dependLogin()) {
                RentNeedEditActivity.startIntent(this);
            }
            break;
        }
        case R.id.tv_state: {
            line3.setVisibility(View.VISIBLE);
            popup3.showAsDropDown(tvState, 0, 10);
            break;
        }
        }
    }

    @Override
    public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        if (obj instanceof Province) {
            city = null;
            tvCity.setText(((Province) obj).getName());
        } else if (obj instanceof City) {
            city = (City) obj;
            tvCity.setText(city.getName());
        } else if (obj instanceof MachCategory) {
            machType = null;
            tvType.setText(((MachCategory) obj).getName());
        } else if (obj instanceof MachType) {
            machType = (MachType) obj;
            tvType.setText(machType.getName());
        } else if (obj instanceof ServerStatus) {
            status = (ServerStatus) obj;
            tvState.setText(status.getName());
            // The status whose id is "-1" keeps its name on the label but sends no status filter.
            if ("-1".equals(status.getId())) {
                status = null;
            }
        }
        // Any pick, even one matching none of the types above, restarts the list from page 1.
        page = 1;
        adapter.clearAll();
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        loading++;
        RequestFactory.getRentListInfo(this, callback, SERVER_RENTNEED, city, machType, status, page);
    }

    @Override
    public void onItemClick(AdapterView<?> root, View view, int position, long id) {
        ServerImpl serverImpl = (ServerImpl) root.getItemAtPosition(position);
        serverImpl.setClicked(true);
        adapter.notifyDataSetChanged();
        RentNeedDetailActivity.startIntent(mContext, serverImpl);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        loading++;
        RequestFactory.getRentListInfo(this, callback, SERVER_RENTNEED, city, machType, status, page);
    }
}
