// Stand-in for com.yolanda.nohttp.rest.OnResponseListener (old NoHttp HTTP client, not served).
// All callbacks arrive on the main looper.
package com.yolanda.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    void onSucceed(int what, T response);

    void onFailed(int what, Exception exception);

    void onFinish(int what);
}
