/*
 * Shows the machinery home page: the city and its weather, a looping banner, and digger and loader
 * entries. At view creation it registers on the EventBus, fills the banner from the cached
 * "banner_1" response, then requests weather and fresh banners. Replies arrive in onHttpResponse.
 * Banner replies that differ from the cache and hold at least one banner go through initBanner,
 * which stores them as the new cache and shows them. Digger and loader taps go to the
 * constructor's OnFragmentChangedListener. A ChooseCityEvent updates the city label and requests
 * weather again.
 */
package com.renrario.market.activity.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.BaseFragment;
import com.renrario.market.R;
import com.renrario.market.activity.ChooseCityActivity;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.HomeBannerAdapter;
import com.renrario.market.banner.hintview.ColorPointHintView;
import com.renrario.market.entity.Banner;
import com.renrario.market.entity.City;
import com.renrario.market.entity.CityWeather;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.ChooseCityEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.OnFragmentChangedListener;
import com.renrario.market.util.SharedHelper;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MachHomeFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "HomeFragment";

    private TextView tvCity;
    private TextView tvWeather;
    private RollPagerView mLoopViewPager;
    private HomeBannerAdapter adapter;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
            // The weather label gets the day text of the first entry, only when the call succeeded
            // and that first element is non-null; otherwise the previous text stays.
            case RequestFactory.TASK_CITY_WEATHER:
                JsonResult<List<CityWeather>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<CityWeather>>>() {
                }.getType());
                if (result.isSuccess()&&result.getResult().size()>0&&result.getResult().get(0)!=null){
                    tvWeather.setText(result.getResult().get(0).getText_day());
                }
                break;
            case RequestFactory.TASK_BANNERS:
                // skip when the response equals the cached banners
                String cache = SharedHelper.getInstance().getString("banner_1", null);
                if (TextUtils.isEmpty(response) || !response.equals(cache)) {
                    JsonResult<List<Banner>> bannerResult = JsonResult.parse(response, new TypeToken<JsonResult<List<Banner>>>() {
                    }.getType());
                    if (bannerResult.isSuccess() && bannerResult.getResult() != null && bannerResult.getResult().size() != 0) {
                        initBanner(response);
                    }
                }
                break;
        }
    }

    /**
     * Writes the raw response to "banner_1" before parsing, so the next start shows it at once. If
     * parsing gives no successful, non-empty list, one local drawable is shown instead. With
     * exactly one image, the pager pauses rolling and hides its dot hints, since there is nothing
     * to page through.
     */
    protected void initBanner(String response) {
        SharedHelper.getInstance().putString("banner_1", response);
        JsonResult<List<Banner>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<Banner>>>() {
        }.getType());
        if (result != null && result.isSuccess() && result.getResult() != null && result.getResult().size() > 0) {
            adapter.setImgs(result.getResult());
        } else {
            List<Banner> imgs = new ArrayList<>();
            imgs.add(new Banner(R.drawable.xuanji));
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
     * Receives the digger or loader choice; when it is null, those taps do nothing.
     */
    private OnFragmentChangedListener listener;

    public MachHomeFragment(OnFragmentChangedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mach_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated:可以网络请求");
        tvCity = (TextView) view.findViewById(R.id.tv_city);
        tvWeather = (TextView) view.findViewById(R.id.tv_weather);
        view.findViewById(R.id.digger).setOnClickListener(this);
        view.findViewById(R.id.loader).setOnClickListener(this);
        tvCity.setOnClickListener(this);

        EventBus.getDefault().register(this);

        City.showDefaultCity(tvCity);

        mLoopViewPager = (RollPagerView) view.findViewById(R.id.loop_view_pager);
        // adapter must be assigned here, before initBanner below calls setImgs on it.
        mLoopViewPager.setAdapter(adapter = new HomeBannerAdapter(getActivity(), mLoopViewPager));
        mLoopViewPager.setHintView(new ColorPointHintView(getActivity(), Color.WHITE, Color.GRAY));

        // Cached banners are shown before the fresh request is sent; when the reply equals that
        // cache, onHttpResponse leaves the pager as it is. Request code 1 pairs with the
        // "banner_1" key.
        RequestFactory.getWeatherByCity((BaseActivity) getActivity(), callback);
        initBanner(SharedHelper.getInstance().getString("banner_1", null));
        RequestFactory.getBanners((BaseActivity) getActivity(), callback, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_city:
                ChooseCityActivity.startIntent(getActivity());
                break;
            case R.id.digger:
                if (listener != null){
                    listener.onFragmentChanged(MachTypeFragment.MACHTYPE_DIGGER);
                }
                break;
            case R.id.loader:
                if (listener != null){
                    listener.onFragmentChanged(MachTypeFragment.MACHTYPE_LOADER);
                }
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
        // Pairs with the register call in onViewCreated, so the bus stops delivering events to
        // this fragment.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs for any BaseEvent posted on the default bus, but only ChooseCityEvent is handled: it
     * sets the city name and sends the weather request again.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof ChooseCityEvent) {
            City city = ((ChooseCityEvent) event).getCity();
            tvCity.setText(city.getName());
            RequestFactory.getWeatherByCity((BaseActivity) getActivity(), callback);
        }
    }
}
