// Stand-in for com.tencent.tauth.Tencent (QQ sign-in and share SDK, not served). No QQ screen
// is opened: login() completes on the main looper with a JSONObject holding the one stand-in
// account's openid (the same on each login), a generated access_token and expires_in, and
// starts a session that logout() ends; shareToQQ() completes.
// A result Intent carrying "key_response" (the QQ screen's reply) is still handed on.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private static final int REQUEST_LOGIN = 11101;
    private static final long EXPIRES_IN = 7776000; // seconds

    private final String appId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return openId != null && System.currentTimeMillis() < expiresAt;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        // One QQ account signs in: its openid for this app is the same on every login.
        openId = UUID.nameUUIDFromBytes(appId.getBytes()).toString().replace("-", "").toUpperCase();
        expiresAt = System.currentTimeMillis() + EXPIRES_IN * 1000;
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
            values.put("openid", openId);
            values.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            values.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, values);
        return 0;
    }

    public void logout(Activity activity) {
        openId = null;
        expiresAt = 0;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject values = new JSONObject();
        try {
            values.put("ret", 0);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        complete(listener, values);
    }

    private void complete(final IUiListener listener, final JSONObject values) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN) {
            return false;
        }
        handleResultData(data, listener);
        return true;
    }

    public static void handleResultData(Intent data, IUiListener listener) {
        String response = data == null ? null : data.getStringExtra("key_response");
        if (response == null) {
            listener.onCancel();
            return;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError());
        }
    }
}
