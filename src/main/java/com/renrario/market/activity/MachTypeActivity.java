/*
 * Shows one machine-type landing page: a banner carousel and three grids of hot brands, series and
 * tonnages, with shortcuts to search, city choice, collection, history, ranking and more brands.
 * The banners and the hot-brand grid are first filled from JSON strings saved by earlier visits.
 * Network requests are then sent, and onHttpResponse replaces that content and saves the new
 * strings for the next visit. The series and tonnage grids come from DataProvider. City changes
 * arrive as EventBus events. The subscription opened in initView is closed in onDestroy.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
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
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MachTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    /**
     * Values carried in the "machType" extra. Only MACHTYPE_DIGGER gets special handling here:
     * every other value, including MACHTYPE_ALL, gets the loader title, the banner_4 key and
     * banner id 4.
     */
    public static final int MACHTYPE_ALL = 0;
    public static final int MACHTYPE_DIGGER = 1;
    public static final int MACHTYPE_LOADER = 2;

    private RollPagerView mLoopViewPager;
    private TextView tvTitle;
    private TextView tvCity;
    private View ranking;
    private View collect;
    private View history;
    private GridView gridView1;
    private GridView gridView2;
    private GridView gridView3;
    private BannerAdapter adapter;
    private int machType;

    /**
     * Only TASK_BANNERS (banners) and TASK_SEARCH_BRANDS (hot brands) are handled; other request ids are ignored. A
     * brand list is cached only on success, under the same "HOT_BANDS_" + machType key that
     * initCache reads.
     */
    @Override
    protected void onHttpResponse(int requestId, String result) {
        super.onHttpResponse(requestId, result);
        switch (requestId) {
            case RequestFactory.TASK_BANNERS:
                initBanner(result);
                break;
            case RequestFactory.TASK_SEARCH_BRANDS:
                JsonResult<List<MachBrand>> jsonHotBrand = JsonResult.parse(result, new TypeToken<JsonResult<List<MachBrand>>>(){}.getType());
                if(!jsonHotBrand.isSuccess()) {
                    ToastUtils.show(mContext, jsonHotBrand.getMsg());
                } else {
                    gridView1.setAdapter(new MachBrandAdapter(mContext, jsonHotBrand.getResult()));
                    SharedHelper.getInstance().putString("HOT_BANDS_"+machType, result);
                }
                break;
        }
    }

    /**
     * Runs twice per launch: once from initView with the cached string (null on a first visit),
     * then again with the network response. The raw string is stored before it is parsed, so the
     * next launch replays whatever arrived last.
     */
    protected void initBanner(String result) {

        if(MACHTYPE_DIGGER == machType) {
            SharedHelper.getInstance().putString("banner_3", result);
        } else {
            SharedHelper.getInstance().putString("banner_4", result);
        }

        JsonResult<List<Banner>> resultJson = JsonResult.parse(result, new TypeToken<JsonResult<List<Banner>>>(){}.getType());
        if(resultJson.isSuccess()) {
            adapter.setImgs(resultJson.getResult());
        } else {
            List<Banner> imgs = new ArrayList<>();
            imgs.add(MACHTYPE_DIGGER == machType ? new Banner(R.drawable.waji) : new Banner(R.drawable.zhuangji));
            adapter.setImgs(imgs);
        }

        // With a single real banner, auto-rolling is paused and the dot indicator is hidden. With
        // two or more, only the indicator is made visible again; pause() is not undone in this
        // branch.
        if(adapter.getRealCount() == 1) {
            mLoopViewPager.pause();
            mLoopViewPager.setHintViewVisibility(View.GONE);
        } else {
            mLoopViewPager.setHintViewVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mach_type);
        // An intent without the extra opens the digger page.
        machType = getIntent().getIntExtra("machType", MACHTYPE_DIGGER);

        // initView must run first, because initCache sets adapters on grids that initView looks
        // up.
        initView();
        initCache();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.activity_title);
        tvCity = (TextView) findViewById(R.id.tv_city);
        collect = findViewById(R.id.collect);
        history = findViewById(R.id.history);
        ranking = findViewById(R.id.ranking);
        gridView1 = (GridView) findViewById(R.id.gridView1);
        gridView2 = (GridView) findViewById(R.id.gridView2);
        gridView3 = (GridView) findViewById(R.id.gridView3);
        gridView1.setVisibility(View.VISIBLE);
        gridView2.setVisibility(View.VISIBLE);
        gridView3.setVisibility(View.VISIBLE);

        tvCity.setOnClickListener(this);
        collect.setOnClickListener(this);
        history.setOnClickListener(this);
        ranking.setOnClickListener(this);
        findViewById(R.id.tv_more).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);

        gridView1.setOnItemClickListener(this);
        gridView2.setOnItemClickListener(this);
        gridView3.setOnItemClickListener(this);

        // Registers for onEventMainThread. This is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        mLoopViewPager = (RollPagerView) findViewById(R.id.loop_view_pager);
        // The adapter has to exist before the initBanner calls below, which call setImgs and
        // getRealCount on it.
        mLoopViewPager.setAdapter(adapter = new BannerAdapter(this, mLoopViewPager));
        mLoopViewPager.setHintView(new ColorPointHintView(this, Color.WHITE, Color.GRAY));

        City.showDefaultCity(tvCity);

        // initCache runs after this and fills gridView1 from the cache. A successful TASK_SEARCH_BRANDS
        // response then sets a fresh adapter.
        RequestFactory.searchHotBrands(this, callback, machType);
        // For each type, cached banners are shown at once and a fresh request follows. The id
        // passed (3 or 4) matches the banner_3 or banner_4 cache key.
        if(MACHTYPE_DIGGER == machType) {
            tvTitle.setText(R.string.digger);
            initBanner(SharedHelper.getInstance().getString("banner_3", null));
            RequestFactory.getBanners(this, callback, 3);
        } else {
            tvTitle.setText(R.string.loader);
            initBanner(SharedHelper.getInstance().getString("banner_4", null));
            RequestFactory.getBanners(this, callback, 4);
        }
    }

    /**
     * The hot-brand grid is filled only when the cached string parses as a success. Otherwise it
     * stays empty until the network reply arrives. The other two grids always use local data from
     * DataProvider for the current type.
     */
    private void initCache() {
        String result = SharedHelper.getInstance().getString("HOT_BANDS_"+machType, null);
        JsonResult<List<MachBrand>> jsonHotBrand = JsonResult.parse(result, new TypeToken<JsonResult<List<MachBrand>>>(){}.getType());
        if(jsonHotBrand.isSuccess()) {
            gridView1.setAdapter(new MachBrandAdapter(mContext, jsonHotBrand.getResult()));
        }
        gridView2.setAdapter(new MachSeriesAdapter(this, DataProvider.getSeries(machType)));
        gridView3.setAdapter(new MachSeriesAdapter(this, DataProvider.getTonnages(machType)));
    }

    /**
     * Starts this page for the given type. The extra name must match the one read in onCreate.
     */
    public static void startIntent(Context context, int machType) {
        Intent it = new Intent(context, MachTypeActivity.class);
        it.putExtra("machType", machType);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                SearchMachActivity.startIntent(this, machType);
                break;
            case R.id.tv_city:
                ChooseCityActivity.startIntent(this);
                break;
            case R.id.collect:
                // The collection page opens only when dependLogin() returns true. Otherwise
                // nothing is started from here.
                if(dependLogin()) {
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
                MachMoreBrandActivity.startIntent(this, machType);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each grid's items are cast to the type its adapter was given in initCache and
        // onHttpResponse: MachBrand for gridView1, MachSeries for gridView2 and gridView3.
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
     * EventBus calls this on the main thread for posted BaseEvents. Only a ChooseCityEvent changes
     * anything: it puts the chosen city's name on the city label.
     */
    public void onEventMainThread(BaseEvent event) {
        if(event instanceof ChooseCityEvent) {
            City city = ((ChooseCityEvent)event).getCity();
            tvCity.setText(city.getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
