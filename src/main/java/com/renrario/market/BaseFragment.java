/*
 * Fragment counterpart of the activity's reply routing and login check: messages sent to callback
 * reach onHttpResponse on the main thread, and dependLogin opens the login screen from the hosting
 * activity when no user is stored.
 */
package com.renrario.market;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import com.renrario.market.activity.LoginActivity;

/**
 * Fragment基类：请求由所在 Activity 发起（加载框也在 Activity 上），响应交给本 Fragment
 */
public class BaseFragment extends Fragment {

    protected Handler callback = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Same contract as the activity handler: what is the request id, obj the response text
            // or null.
            onHttpResponse(msg.what, (String) msg.obj);
        }
    };

    /**
     * 网络响应，response 为 null 表示网络错误
     */
    protected void onHttpResponse(int what, String response) {
    }

    /**
     * 未登录时跳转登录页
     * @return 是否已登录
     */
    public boolean dependLogin() {
        if (ExcavatorApp.getInstance().getUserInfo() == null) {
            LoginActivity.startIntent(getActivity(), 0);
            return false;
        }
        return true;
    }
}
