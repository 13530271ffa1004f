/*
 * Masks personal data for display; both methods return an empty string for null or empty input.
 */
package com.renrario.market.util;

import android.text.TextUtils;

/**
 * 字符串工具类
 */
public class StringUtil {

    /** 联系人姓名只显示第一个字，如 “张三丰” → “张**” */
    public static String replaceName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        // Keeps one leading character and adds one star for each remaining character, so the
        // masked name has the same length as the original.
        StringBuilder sb = new StringBuilder(name.substring(0, 1));
        for (int i = 1; i < name.length(); i++) {
            sb.append('*');
        }
        return sb.toString();
    }

    /** 手机号隐藏中间四位，如 “13812345678” → “138****5678” */
    public static String replacePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return "";
        }
        // Numbers shorter than 11 characters come back unmasked. Longer ones always get exactly
        // four stars, e.g. the 14-character +8613812345678 becomes +86****5678.
        if (phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
