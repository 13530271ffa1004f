/*
 * Service home screen with a banner, a fixed grid of six service categories and a list of posts
 * loaded one page at a time by pulling up. onViewCreated wires the views, draws the banner from
 * the cached JSON, then requests fresh banners and the first list page. Both replies come back to
 * onHttpResponse, which tells them apart by task code. A banner reply identical to the cached copy
 * is ignored, and initBanner caches each new one. List pages append to one adapter while page
 * tracks the next page to ask for.
 */
package com.renrario.market.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrario.market.BaseActivity;
import com.renrario.market.BaseFragment;
import com.renrario.market.R;
import com.renrario.market.activity.ChooseCityActivity;
import com.renrario.market.activity.serviceactivity.MaintainDetailActivity;
import com.renrario.market.activity.serviceactivity.MaintainListActivity;
import com.renrario.market.activity.serviceactivity.OutRentDetailActivity;
import com.renrario.market.activity.serviceactivity.OutRentListActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiDetailActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiListActivity;
import com.renrario.market.activity.serviceactivity.RentNeedDetailActivity;
import com.renrario.market.activity.serviceactivity.RentNeedListActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineDetailActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineListActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinDetailActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinListActivity;
import com.renrario.market.adapter.ServerImplPicAdapter;
import com.renrario.market.adapter.ServiceMenuAdapter;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.BannerAdapter;
import com.renrario.market.banner.hintview.ColorPointHintView;
import com.renrario.market.entity.Banner;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.ChooseCityEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述:服务页面
 */
public class ServiceFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener {

    private final static String TAG = "ServiceFragment";
    private ListView listView;

    /**
     * Shown in place of listView only when the first page brings no items.
     */
    private View nodata;
    private GridView gridView;
    private PullToRefreshScrollView scrollView;
    private TextView tvCity;


    private RollPagerView mLoopViewPager;  // banner
    private BannerAdapter bannerAdapter;

    /**
     * The next page number to request. It starts at 1, is only raised in onHttpResponse, and
     * onRefresh reads it as is.
     */
    private int page = 1;
    private ServerImplPicAdapter adapter;


    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
            case RequestFactory.TASK_BANNERS:
                // A reply equal to the cached string skips parsing and the banner reset. An empty
                // reply does not match and falls through to parsing.
                if (!TextUtils.isEmpty(response) && response.equals(SharedHelper.getInstance().getString("banner_2", null))) {
                    break;
                }
                JsonResult<List<Banner>> rs = JsonResult.parse(response, new TypeToken<JsonResult<List<Banner>>>() {
                }
                        .getType());
                // Only a successful, non-empty list replaces the banner. A failing or empty reply
                // keeps what was drawn from the cache.
                if (rs.isSuccess() && rs.getResult() != null && rs.getResult().size() != 0) {
                    initBanner(response);
                }
                break;

            case RequestFactory.TASK_URL_JOB_LIST:
                // Ends the pull indicator first, whatever the reply contains.
                scrollView.onRefreshComplete();
                JsonResult<List<ServerImpl>> result = JsonResult.parse(response,
                        new TypeToken<JsonResult<List<ServerImpl>>>() {
                        }.getType());
                if (!result.isSuccess()) {
                    ToastUtils.show(getActivity(), result.getMsg());
                } else {
                    List<ServerImpl> list = result.getResult();
                    // Fewer than 10 items counts as the last page, so pulling is switched off. For
                    // example, a reply of 7 items is appended and turns off further loads, while
                    // exactly 10 keeps pulling enabled.
                    if (list == null || list.size() < 10) { //加载完成
                        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    if (list != null && list.size() > 0) {
                        adapter.addList(list);
                        // Only while page is still 1, before the increment below. The scroll runs
                        // 200 ms later, after the newly added rows have had time to lay out.
                        if (page == 1) {//首次加载，需要手动滑动到顶部
                            /**
                             * 手动滑动到顶部
                             */
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e(TAG, "scrollView.scrollTo(0, 0)");
                                    scrollView.scrollTo(0, 0);
                                }
                            }, 200);
                        }
                        // page advances only when items arrive, so a failed, null or empty reply
                        // retries the same page on the next pull.
                        page++;
                    }
                }
                // This check runs after the increment. If page 1 had items, page is already 2, so
                // this branch only fires when the first load had none. For example, an empty first
                // reply leaves page at 1 and shows the empty view, while an empty reply on page 3
                // keeps the list visible.
                if (page == 1 && (result.getResult() == null || result.getResult().size() == 0)) { //缺省设置
                    listView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                } else {//有数据
                    listView.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);
                }
                break;
        }
    }

    //banner
    protected void initBanner(String result) {
        SharedHelper.getInstance().putString("banner_2", result);
        JsonResult<List<Banner>> rs = JsonResult.parse(result, new TypeToken<JsonResult<List<Banner>>>() {
        }.getType());
        if (rs.isSuccess()) {
            bannerAdapter.setImgs(rs.getResult());
        } else { //本地资源替代
            List<Banner> banners = new ArrayList<>();
            banners.add(new Banner(R.drawable.fuwu));
            bannerAdapter.setImgs(banners);
        }
        // With a single banner there is nothing to rotate, so autoplay pauses and the dot
        // indicator is hidden.
        if (bannerAdapter.getRealCount() == 1) {
            mLoopViewPager.pause();
            mLoopViewPager.setHintViewVisibility(View.GONE);
        } else {
            mLoopViewPager.setHintViewVisibility(View.VISIBLE);
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated:可以网络请求");
        nodata = view.findViewById(R.id.nodata);
        gridView = (GridView) view.findViewById(R.id.gridView);
        listView = (ListView) view.findViewById(R.id.listView);
        tvCity = (TextView) view.findViewById(R.id.tv_city);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        // onGridItemClick maps positions 0 to 5 to list screens, so the order of DataProvider's
        // menu items must match those cases.
        gridView.setAdapter(new ServiceMenuAdapter(getActivity(), DataProvider.getServiceMenuItems()));
        gridView.setOnItemClickListener(this);
        listView.setOnItemClickListener(this);
        scrollView.setOnRefreshListener(this);
        // PULL_FROM_END means only a pull-up at the bottom triggers onRefresh, which loads the
        // next page.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tvCity.setOnClickListener(this);

        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        City.showDefaultCity(tvCity);
        adapter = new ServerImplPicAdapter(getActivity(), new ArrayList<ServerImpl>());
        listView.setAdapter(adapter);


        mLoopViewPager = (RollPagerView) view.findViewById(R.id.loop_view_pager);
        mLoopViewPager.setAdapter(bannerAdapter = new BannerAdapter(getActivity(), mLoopViewPager));
        mLoopViewPager.setHintView(new ColorPointHintView(getActivity(), Color.WHITE, Color.GRAY));
        // Draws the cached banner before any network reply. Together with the equality check in
        // onHttpResponse, an unchanged reply causes no redraw.
        initBanner(SharedHelper.getInstance().getString("banner_2", null)); //活动Banner
        // Both requests cast the host to BaseActivity, so the fragment must sit in one. Their
        // replies come back through the base-class callback.
        RequestFactory.getBanners((BaseActivity) getActivity(), callback, 2);
        RequestFactory.getOutRentMac((BaseActivity) getActivity(), callback, 3, null, null, null, page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list and the grid share this listener, so the parent's id decides which handler
        // runs.
        switch (parent.getId()) {
            case R.id.listView:
                onListItemClick(parent, v, position, id);
                break;

            case R.id.gridView:
                onGridItemClick(position);
                break;
        }

    }

    private void onListItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The clicked item is a ServerImpl whose server_type, from 1 to 6, picks the detail
        // screen. Any other value opens nothing.
        ServerImpl server = (ServerImpl) parent.getItemAtPosition(position);
        adapter.notifyDataSetChanged();
        switch (server.getServer_type()) {
            case 1: //求租信息
                RentNeedDetailActivity.startIntent(getActivity(), server);
                break;
            case 2: //出租二手
                OutRentDetailActivity.startIntent(getActivity(), server);
                break;
            case 3:// 出售二手
                UsedMachineDetailActivity.startIntent(getActivity(), server);
                break;
            case 4:
                QiuzhiDetailActivity.startIntent(getActivity(), server);
                break;
            case 5:
                ZhaoPinDetailActivity.startIntent(getActivity(), server);
                break;
            case 6:
                MaintainDetailActivity.startIntent(getActivity(), server);
                break;
        }
    }

    /**
     * index is the grid position; any value outside 0 to 5 does nothing.
     */
    private void onGridItemClick(int index) {
        switch (index) {
            case 0://求租信息
                RentNeedListActivity.startIntent(getActivity());
                break;
            case 1: //出租二手
                OutRentListActivity.startIntent(getActivity());
                break;
            case 2://出售二手
                UsedMachineListActivity.startIntent(getActivity());
                break;
            case 3://求职信息
                QiuzhiListActivity.startIntent(getActivity());
                break;
            case 4://招聘信息
                ZhaoPinListActivity.startIntent(getActivity());
                break;
            case 5: //维修保养
                MaintainListActivity.startIntent(getActivity());
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Same arguments as the first load in onViewCreated, except page, which by now points past
        // the last page that had items.
        RequestFactory.getOutRentMac((BaseActivity) getActivity(), callback, 3, null, null, null, page);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                ChooseCityActivity.startIntent(getActivity());
                break;
        }

    }

    //监听切换城市
    public void onEventMainThread(BaseEvent event) {
        // Only ChooseCityEvent is handled. The label takes the new city name and a weather request
        // is sent; the list and page are not reset here.
        if (event instanceof ChooseCityEvent) {
            City city = ((ChooseCityEvent) event).getCity();
            tvCity.setText(city.getName());
            RequestFactory.getWeatherByCity((BaseActivity) getActivity(), callback);
        }
    }

}
