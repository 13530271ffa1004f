// Stand-in for com.baidu.location.BDLocation (Baidu location SDK, not served): one location
// result, a result type and the city name ("北京市"), null when there was no fix.
package com.baidu.location;

public class BDLocation {

    public static final int TypeCriteriaException = 62; // no fix could be made
    public static final int TypeNetWorkLocation = 161;  // fix made
    public static final int TypeServerError = 167;      // the location server failed

    private final int locType;
    private final String city;

    public BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }
}
