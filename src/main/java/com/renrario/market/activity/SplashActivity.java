/*
 * Launch screen that first asks the server for the newest version, and if that is newer than the
 * installed one, hands over to UpdateManager and goes no further. Otherwise it starts a location
 * lookup and runs launchRunnable, which opens the guide or the main screen, once a usable city
 * arrives or 10 seconds pass without one. A known city is saved as the located city and, if none
 * was saved before, as the current city. A retry after 5 seconds restarts a lookup that has not
 * yet given a usable city, and onDestroy stops the service and drops every pending callback.
 */
package com.renrario.market.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.VersionInfo;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.manager.UpdateManager;
import com.renrario.market.service.LocationService;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;

import java.util.List;

/**
 * App启动页面
 */
public class SplashActivity extends BaseActivity {
    private Handler handler;
    private Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            // launchRunnable can be posted both by the listener and by the 10 second timer, and
            // the listener may report more than once. After the first run finish() has been
            // called, so later runs do nothing.
            if (!isFinishing()) {
                // A stored version below the current one sends the user to the guide first; the
                // stored number is only read here, not written.
                if (SharedHelper.getInstance().getInt("VERSION_CODE", 0) < ExcavatorApp.getInstance().getVersionCode()) {
                    startActivity(new Intent(mContext, GuideActivity.class));
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));
                }
                finish();
            }
        }
    };

    private LocationService locationService;
    /**
     * Last reported location, usable or not; the timers test it with the same checks as the
     * listener.
     */
    private BDLocation mLocation;
    private BDLocationListener mListener = new BDLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            mLocation = location;
            if (location != null && location.getLocType() != BDLocation.TypeServerError && !TextUtils.isEmpty(location.getCity())) {
                String locationCity = location.getCity();
                // When the name ends with the city_end string only its last character is dropped,
                // so that the name can match the city list.
                if (locationCity.endsWith(getString(R.string.city_end))) {
                    locationCity = locationCity.substring(0, locationCity.length() - 1);
                }
                // A name that was only the suffix is now empty and is skipped.
                if (!TextUtils.isEmpty(locationCity)) {
                    List<City> cities = Province.getAllCitys();
                    for (City c : cities) {
                        if (locationCity.equals(c.getName())) {
                            SharedHelper.getInstance().putString("location_city", JsonUtils.toJson(c));
                            if (TextUtils.isEmpty(SharedHelper.getInstance().getString("city", null))) {//如果没有切换城市
                                SharedHelper.getInstance().putString("city", JsonUtils.toJson(c));
                            }
                            break;
                        }
                    }
                }
            }
            // Launch follows every report, even one with no usable city.
            handler.postDelayed(launchRunnable, 0);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Created before the request, since the reply path and the timers post through it.
        handler = new Handler();
        RequestFactory.doCheckVersion(this, callback);
    }

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        JsonResult<VersionInfo> result = JsonResult.parse(response, new TypeToken<JsonResult<VersionInfo>>() {
        }.getType());
        if (result.isSuccess()) {
            VersionInfo info = result.getResult();
            if (info != null && info.getVision() > getVersionCode()) {
                UpdateManager manager = new UpdateManager(this);
                manager.checkUpdate(info.getUrl());
                // Returning here skips location and launch, leaving the screen to the update flow.
                return;
            }
        }
        startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationService != null) {
            locationService.unregisterListener(mListener); //注销掉监听
            locationService.stop(); //停止定位服务
        }
        handler.removeCallbacks(launchRunnable);
        // Also clears the two timers posted in startLocation, so neither fires after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    public void startLocation() {
        locationService = ((ExcavatorApp) getApplication()).getLocationService();
        locationService.registerListener(mListener); //注册监听
        locationService.setLocationOption(locationService.getDefaultLocationClientOption());
        locationService.start();

        // 5秒后仍未定位成功则重启定位
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mLocation == null || mLocation.getLocType() == BDLocation.TypeServerError || TextUtils.isEmpty(mLocation.getCity())) {
                    locationService.unregisterListener(mListener); //注销掉监听
                    locationService.stop(); //停止定位服务
                    locationService.registerListener(mListener); //注册监听
                    locationService.setLocationOption(locationService.getDefaultLocationClientOption());
                    locationService.start();
                }
            }
        }, 5000);

        // 10秒后仍未定位成功则直接进入
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (mLocation == null || mLocation.getLocType() == BDLocation.TypeServerError || TextUtils.isEmpty(mLocation.getCity())) {
                    // No usable city after 10 seconds, so launch goes ahead without one and any
                    // city saved earlier stays as it was.
                    handler.postDelayed(launchRunnable, 0);
                }
            }
        }, 10000);
    }
}
