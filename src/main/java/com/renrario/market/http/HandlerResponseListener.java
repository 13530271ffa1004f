/*
 * Only the success and failure callbacks post anything; start and finish do nothing, so the
 * handler gets one message for each success or failure callback, keyed by the request's what
 * value.
 */
package com.renrario.market.http;

import android.os.Handler;

import com.yolanda.nohttp.rest.OnResponseListener;

/**
 * NoHttp回调转成Handler消息（与HttpTask相同），交给页面的 onHttpResponse；网络错误时 response 为 null
 */
public class HandlerResponseListener implements OnResponseListener<String> {

    private Handler handler;

    public HandlerResponseListener(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(int what, String response) {
        // what is passed through unchanged so a page running several requests can tell the replies
        // apart.
        handler.sendMessage(handler.obtainMessage(what, response));
    }

    @Override
    public void onFailed(int what, Exception exception) {
        // The exception is dropped; a null obj is the only failure signal the receiver gets.
        handler.sendMessage(handler.obtainMessage(what, null));
    }

    @Override
    public void onFinish(int what) {
    }
}
