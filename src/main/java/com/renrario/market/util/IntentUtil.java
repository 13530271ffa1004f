/*
 * Opens the system dialer or SMS composer for a number without placing a call or sending anything,
 * so no call or SMS permission is needed; both return silently for a null or empty number.
 */
package com.renrario.market.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 拨号、短信
 */
public class IntentUtil {

    /** 打开拨号界面，号码为空（详情未加载）时不做处理 */
    public static void intentToCall(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    /** 打开短信界面并填入内容，号码为空时不做处理 */
    public static void intentToSMS(Context context, String phone, String body) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", body);
        // sms_body is the extra messaging apps read to prefill the text; startActivity throws
        // ActivityNotFoundException if no app handles smsto.
        context.startActivity(intent);
    }
}
