/*
 * Process-wide wrapper over one private preferences file. init must run first, otherwise
 * getInstance returns null. It stores the application context, so the singleton holds no Activity.
 * Writes use apply, which updates memory at once and saves to disk in the background, so a read
 * right after a put sees the new value.
 */
package com.renrario.market.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 存取，ExcavatorApp 启动时初始化
 */
public class SharedHelper {

    private static final String NAME = "excavator";
    private static SharedHelper instance;
    private SharedPreferences sp;

    private SharedHelper(Context context) {
        sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // A second init replaces the instance, and both read the same file.
        instance = new SharedHelper(context.getApplicationContext());
    }

    public static SharedHelper getInstance() {
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    /** value 为 null 时删除该项 */
    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
