/*
 * Process-wide state held by the Application instance: the logged-in user cached from the
 * "userinfo" preference, the chosen city, version and locale queries, per-install identifiers kept
 * in SharedHelper, and the encoding of request parameters into URL-encoded JSON. getInstance
 * returns the object stored in onCreate, and SharedHelper is initialised there too, so these
 * methods depend on onCreate having run.
 */
package com.renrario.market;

import android.app.Application;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.renrario.market.entity.City;
import com.renrario.market.entity.ServerDetailPost;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.service.LocationService;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Application：全局用户、城市、设备标识和请求参数编码
 */
public class ExcavatorApp extends Application {

    private static ExcavatorApp instance;
    /** 当前登录用户，null 表示未登录 */
    private UserInfo userInfo;
    /** userInfo 读自的 "userinfo" 配置文本 */
    private String userJson;
    private LocationService locationService;

    public static ExcavatorApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        SharedHelper.init(this);
    }

    /**
     * 登录页、设置密码页只写入 "userinfo" 配置，所以内存中没有、或配置已换成别的用户时从配置读取
     */
    public UserInfo getUserInfo() {
        String json = SharedHelper.getInstance().getString("userinfo", null);
        // Re-parses when nothing is cached or the stored text differs from the text last parsed; a
        // null parse result leaves userInfo null, so the next call parses again.
        if (userInfo == null || !TextUtils.equals(json, userJson)) {
            userInfo = JsonUtils.fromJson(json, UserInfo.class);
            userJson = json;
        }
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        // Only the in-memory copy changes. It is kept until the stored text changes, and setting
        // null makes the next getUserInfo re-read the preference.
        this.userInfo = userInfo;
    }

    /** 当前选择的城市，未选择时为默认城市 */
    public City getCity() {
        return City.getCity();
    }

    public int getVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** 简体中文环境（台港澳的中文为繁体） */
    public boolean isSimplified() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Only Chinese with country TW, HK or MO counts as traditional: zh_CN and en_US both
        // return true, and zh_TW returns false.
        return !("zh".equals(locale.getLanguage())
                && ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)));
    }

    /** 请求令牌：本次安装生成的标识 */
    public String getToken() {
        return getInstallId("token");
    }

    /** 设备标识：ANDROID_ID，取不到时用本次安装生成的标识 */
    public String getDeviceID() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? getInstallId("device_id") : id;
    }

    private String getInstallId(String key) {
        String id = SharedHelper.getInstance().getString(key, null);
        // An id is generated once per key and stored, so later calls return the same value until
        // the preference is cleared.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            SharedHelper.getInstance().putString(key, id);
        }
        return id;
    }

    /**
     * 请求参数：JSON 再 URL 编码，可直接作为请求体，也可作为表单字段 req 的值
     */
    public String encryptParams(Map<String, String> params) {
        return encode(JsonUtils.toJson(params));
    }

    /** 发布/编辑信息的请求参数：对象字段的 JSON 再 URL 编码 */
    public String encryptParams(ServerDetailPost post) {
        return encode(JsonUtils.toJson(post));
    }

    private static String encode(String json) {
        try {
            // Form encoding of the JSON text, e.g. {"a":"1"} becomes %7B%22a%22%3A%221%22%7D;
            // UTF-8 is always a supported charset in Java, so the catch is not reached in
            // practice.
            return URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public LocationService getLocationService() {
        if (locationService == null) {
            // Built from the application context, so the service does not hold on to any activity.
            locationService = new LocationService(getApplicationContext());
        }
        return locationService;
    }
}
