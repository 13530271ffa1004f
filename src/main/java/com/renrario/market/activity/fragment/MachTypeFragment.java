/*
 * Shows the page for one machine type, taken from the "machType" argument. Digger (1) uses banner
 * cache "banner_3" and banner request 3; any other value uses "banner_4" and request 4.
 * newInstance puts the type in the arguments and the listener in a field, and onCreate reads the
 * type back. onViewCreated binds views, shows cached banners, requests hot brands and banners, and
 * fills three grids: hot brands from the "HOT_BANDS_<type>" cache, and series and tonnages from
 * DataProvider. Replies refresh a changed banner and replace the hot-brand grid. Buttons and grid
 * taps open per-type screens.
 */
package com.renrario.market.activity.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.BaseFragment;
import com.renrario.market.R;
import com.renrario.market.activity.ChooseBrandBySerieActivity;
import com.renrario.market.activity.ChooseCityActivity;
import com.renrario.market.activity.ChooseMachByBrandActivity;
import com.renrario.market.activity.ChooseMachByTonnageActivity;
import com.renrario.market.activity.MachCollectActivity;
import com.renrario.market.activity.MachHistoryActivity;
import com.renrario.market.activity.MachMoreBrandActivity;
import com.renrario.market.activity.MachRankingActivity;
import com.renrario.market.activity.SearchMachActivity;
import com.renrario.market.adapter.MachBrandAdapter;
import com.renrario.market.adapter.MachSeriesAdapter;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.BannerAdapter;
import com.renrario.market.banner.hintview.ColorPointHintView;
import com.renrario.market.entity.Banner;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachBrand;
import com.renrario.market.entity.MachSeries;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.ChooseCityEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.OnFragmentChangedListener;
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MachTypeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * MACHTYPE_ALL is the fallback when the arguments hold no "machType". The value also ends the
     * hot-brand cache key, for example "HOT_BANDS_2" for loaders.
     */
    public static final int MACHTYPE_ALL = 0;//全部
    public static final int MACHTYPE_DIGGER = 1;//挖机
    public static final int MACHTYPE_LOADER = 2;//装载机

    private TextView tvCity;
    private View collect;
    private View history;
    private View ranking;
    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;
    private TextView tvTitle;
    private RollPagerView mLoopViewPager;
    private BannerAdapter adapter;

    private Context mContext;
    /**
     * Read once in onCreate. It is then used as a request parameter, as part of cache keys, and as
     * an argument to every screen opened from here.
     */
    private int machType;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
            case RequestFactory.TASK_BANNERS:
                // Picks the same key initBanner writes for this type: a digger reply is compared
                // with "banner_3", and any other type's with "banner_4".
                String cache;
                if (MACHTYPE_DIGGER == machType) {
                    cache = SharedHelper.getInstance().getString("banner_3", null);
                } else {
                    cache = SharedHelper.getInstance().getString("banner_4", null);
                }
                // skip when the response equals the cached banners
                if (TextUtils.isEmpty(response) || !response.equals(cache)) {
                    JsonResult<List<Banner>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<Banner>>>() {
                    }.getType());
                    if (result.isSuccess() && result.getResult() != null && result.getResult().size() != 0) {
                        initBanner(response);
                    }
                }
                break;
            // On success, gridView1 gets a new adapter and the raw response is saved as
            // "HOT_BANDS_" + machType, which initCache reads on the next creation. On failure,
            // only the server message is shown and the current grid stays.
            case RequestFactory.TASK_SEARCH_BRANDS:
                JsonResult<List<MachBrand>> result = JsonResult.parse(response,
                        new TypeToken<JsonResult<List<MachBrand>>>() {
                        }.getType());
                if (result.isSuccess()) {
                    gridView1.setAdapter(new MachBrandAdapter(mContext, result.getResult()));
                    SharedHelper.getInstance().putString("HOT_BANDS_" + machType, response);
                } else {
                    ToastUtils.show(mContext, result.getMsg());
                }
                break;
        }
    }

    /**
     * Stores the response under this type's cache key first, then shows its banners. If parsing is
     * unsuccessful, two local project images are shown, so the count is 2 and the dot hints stay
     * visible. A server list of exactly one image pauses rolling and hides the hints.
     */
    protected void initBanner(String response) {
        if (MACHTYPE_DIGGER == machType) {
            SharedHelper.getInstance().putString("banner_3", response);
        } else {
            SharedHelper.getInstance().putString("banner_4", response);
        }
        JsonResult<List<Banner>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<Banner>>>() {
        }.getType());
        if (result.isSuccess()) {
            adapter.setImgs(result.getResult());
        } else {
            List<Banner> imgs = new ArrayList<>();
            imgs.add(new Banner(R.drawable.banner_project1));
            imgs.add(new Banner(R.drawable.banner_project2));
            adapter.setImgs(imgs);
        }
        if (adapter.getRealCount() == 1) {
            mLoopViewPager.pause();
            mLoopViewPager.setHintViewVisibility(View.GONE);
        } else {
            mLoopViewPager.setHintViewVisibility(View.VISIBLE);
        }
    }

    /**
     * onCreate calls getArguments().getInt with no null check, so the arguments bundle must be
     * set, as this factory does. The listener is set directly on the field rather than through the
     * bundle.
     */
    public static Fragment newInstance(int machType, OnFragmentChangedListener listener) {
        MachTypeFragment fragment = new MachTypeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("machType", machType);
        fragment.setArguments(bundle);
        fragment.listener = listener;
        return fragment;
    }

    private OnFragmentChangedListener listener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is the host activity; every RequestFactory call here casts it to BaseActivity,
        // so the host must be one.
        this.mContext = getActivity();
        this.machType = getArguments().getInt("machType", MACHTYPE_ALL);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_mach_type, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run before initCache, because initCache sets adapters on the grids that
        // initView looks up.
        initView(view);
        initCache();
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.activity_title);
        tvCity = (TextView) view.findViewById(R.id.tv_city);
        collect = view.findViewById(R.id.collect);
        this.history = view.findViewById(R.id.history);
        this.ranking = view.findViewById(R.id.ranking);
        gridView1 = (GridView) view.findViewById(R.id.gridView1);
        gridView2 = (GridView) view.findViewById(R.id.gridView2);
        gridView3 = (GridView) view.findViewById(R.id.gridView3);

        gridView1.setVisibility(View.VISIBLE);
        gridView2.setVisibility(View.VISIBLE);
        gridView3.setVisibility(View.VISIBLE);

        tvCity.setOnClickListener(this);
        collect.setOnClickListener(this);
        history.setOnClickListener(this);
        ranking.setOnClickListener(this);
        view.findViewById(R.id.tv_more).setOnClickListener(this);
        view.findViewById(R.id.search).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);

        gridView1.setOnItemClickListener(this);
        gridView2.setOnItemClickListener(this);
        gridView3.setOnItemClickListener(this);

        // Pairs with unregister in onDestroy.
        EventBus.getDefault().register(this);

        mLoopViewPager = (RollPagerView) view.findViewById(R.id.loop_view_pager);
        // adapter is assigned before the initBanner calls below, which call setImgs on it.
        mLoopViewPager.setAdapter(adapter = new BannerAdapter(mContext, mLoopViewPager));
        mLoopViewPager.setHintView(new ColorPointHintView(mContext, Color.WHITE, Color.GRAY));

        City.showDefaultCity(tvCity);

        // The hot-brand request is sent before initCache fills gridView1 from the cache. Whichever
        // setAdapter runs last decides what the grid shows.
        RequestFactory.searchHotBrands((BaseActivity) mContext, callback, machType);
        // For example, machType 1 gives the digger title, cache "banner_3" and request 3; machType
        // 2 or 0 gives the loader title, "banner_4" and request 4.
        if (MACHTYPE_DIGGER == machType) {
            tvTitle.setText(R.string.digger);
            initBanner(SharedHelper.getInstance().getString("banner_3", null));
            RequestFactory.getBanners((BaseActivity) mContext, callback, 3);
        } else {
            tvTitle.setText(R.string.loader);
            initBanner(SharedHelper.getInstance().getString("banner_4", null));
            RequestFactory.getBanners((BaseActivity) mContext, callback, 4);
        }
    }

    /**
     * Cached hot brands appear only if the stored JSON parses as a success. The series and tonnage
     * grids need no network and are always built from DataProvider for this type.
     */
    private void initCache() {
        String hot = SharedHelper.getInstance().getString("HOT_BANDS_" + machType, null);
        JsonResult<List<MachBrand>> result = JsonResult.parse(hot,
                new TypeToken<JsonResult<List<MachBrand>>>() {
                }.getType());
        if (result.isSuccess()) {
            gridView1.setAdapter(new MachBrandAdapter(mContext, result.getResult()));
        }
        gridView2.setAdapter(new MachSeriesAdapter(mContext, DataProvider.getSeries(machType)));
        gridView3.setAdapter(new MachSeriesAdapter(mContext, DataProvider.getTonnages(machType)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                if (listener != null) {
                    // When HomeFragment creates this page, the listener is HomeFragment itself,
                    // whose onFragmentBack removes this page and shows home again.
                    listener.onFragmentBack();
                }
                break;
            case R.id.search:
                SearchMachActivity.startIntent(mContext, machType);
                break;
            case R.id.tv_city:
                ChooseCityActivity.startIntent(mContext);
                break;
            case R.id.collect:
                // The favourites screen opens only when dependLogin() returns true.
                if (dependLogin()) {
                    MachCollectActivity.startIntent(mContext, machType);
                }
                break;
            case R.id.history:
                MachHistoryActivity.startIntent(mContext, machType);
                break;
            case R.id.ranking:
                MachRankingActivity.startIntent(mContext, machType);
                break;
            case R.id.tv_more:
                MachMoreBrandActivity.startIntent(mContext, machType);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on which grid was tapped. gridView1 holds MachBrand items from
        // MachBrandAdapter; the other two grids hold MachSeries items from MachSeriesAdapter, so
        // the casts follow the adapters set in initCache and onHttpResponse. The brand screen also
        // receives a fixed 0.
        switch (parent.getId()) {
            case R.id.gridView1:
                MachBrand brand = (MachBrand) parent.getItemAtPosition(position);
                ChooseMachByBrandActivity.startIntent(mContext, brand, machType, 0);
                break;
            case R.id.gridView2:
                MachSeries series = (MachSeries) parent.getItemAtPosition(position);
                ChooseBrandBySerieActivity.startIntent(mContext, series, machType);
                break;
            case R.id.gridView3:
                MachSeries tonnage = (MachSeries) parent.getItemAtPosition(position);
                ChooseMachByTonnageActivity.startIntent(mContext, tonnage, machType);
                break;
        }
    }

    /**
     * Only updates the city label; unlike the home page, no request is sent here.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof ChooseCityEvent) {
            City city = ((ChooseCityEvent) event).getCity();
            tvCity.setText(city.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
