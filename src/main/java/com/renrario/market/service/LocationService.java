/*
 * Holds one Baidu LocationClient built on the application context, so it keeps no Activity alive,
 * and applies the default option before any caller can start it. Listeners are registered on this
 * single client, so each keeps receiving results until it is unregistered, and start and stop act
 * for all of them at once.
 */
package com.renrario.market.service;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：对百度 LocationClient 的简单封装，由 ExcavatorApp 持有一个实例。
 */
public class LocationService {

    private LocationClient client;
    private LocationClientOption defaultOption;

    public LocationService(Context context) {
        client = new LocationClient(context.getApplicationContext());
        // The getter creates the option lazily, so this first call builds it and later getter
        // calls return the same object.
        client.setLocOption(getDefaultLocationClientOption());
    }

    /**
     * 注册定位监听，监听为空时返回 false
     */
    public boolean registerListener(BDLocationListener listener) {
        if (listener == null) {
            return false;
        }
        client.registerLocationListener(listener);
        return true;
    }

    public void unregisterListener(BDLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void setLocationOption(LocationClientOption option) {
        // Replaces the client's option but leaves defaultOption as it was, so
        // getDefaultLocationClientOption still returns the original settings.
        client.setLocOption(option);
    }

    /**
     * 默认定位参数：需要地址信息，才能拿到城市名
     */
    public LocationClientOption getDefaultLocationClientOption() {
        // Built once and then cached; a caller that changes the returned object changes the shared
        // default as well.
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setIsNeedAddress(true);
        }
        return defaultOption;
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
