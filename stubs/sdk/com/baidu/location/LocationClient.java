// Stand-in for com.baidu.location.LocationClient (Baidu location SDK, not served). It plays a
// location device: each start() makes one fix, reporting the city named by the Java system
// property "market.location.city" (e.g. "北京市"); with none set it reports a failed result
// (TypeCriteriaException, null city). Results reach the listeners on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();

    private final Runnable fix = new Runnable() {
        @Override
        public void run() {
            String city = System.getProperty("market.location.city");
            BDLocation location = city == null || city.isEmpty()
                    ? new BDLocation(BDLocation.TypeCriteriaException, null)
                    : new BDLocation(BDLocation.TypeNetWorkLocation, option.needAddress ? city : null);
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.post(fix);
    }

    public void stop() {
        handler.removeCallbacks(fix);
    }
}
