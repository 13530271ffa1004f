/*
 * Base for the app's activities. Request tasks post replies to callback, which runs onHttpResponse
 * on the main thread for subclasses to override. A shared loading dialog is reference-counted, so
 * overlapping requests keep it open until the last one finishes. dependLogin gates actions behind
 * the stored user.
 */
package com.renrario.market;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

import com.renrario.market.activity.LoginActivity;
import com.renrario.market.dialog.MaterialProgressDialog;

/**
 * Activity基类：请求回调、加载框、登录检查
 */
public class BaseActivity extends FragmentActivity {

    protected Context mContext = this;

    /**
     * 主线程Handler：HttpTask等把原始响应以 what/obj 发来，转给 onHttpResponse。
     * UploadImageListTask 从后台线程发送，所以必须绑定主线程 Looper。
     */
    protected Handler callback = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // what identifies the request and obj carries the raw response text, so the cast
            // assumes senders put a String or null there.
            onHttpResponse(msg.what, (String) msg.obj);
        }
    };

    private MaterialProgressDialog progressDialog;
    /** 同时进行中的加载数，最后一个结束时才关闭加载框 */
    private int progressCount;

    /**
     * 网络响应，response 为 null 表示网络错误。加载框由各请求任务自己关闭。
     */
    protected void onHttpResponse(int what, String response) {
    }

    public void showProgressDialog(int resId) {
        if (progressDialog == null) {
            progressDialog = new MaterialProgressDialog(this);
        }
        // The message is replaced on every call, so with overlapping requests the latest text is
        // shown.
        progressDialog.setMessage(resId);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // Counted even when the dialog was already up: two shows then one close leave the count at
        // 1 and the dialog open, and the second close brings it to 0 and dismisses it.
        progressCount++;
    }

    /**
     * 没有显示加载框时调用也无妨（HttpTask 总会调用）。
     */
    public void closeProgressDialog() {
        if (progressCount > 0) {
            progressCount--;
        }
        if (progressCount == 0 && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 未登录时跳转登录页
     * @return 是否已登录
     */
    public boolean dependLogin() {
        // Reads through getUserInfo, which re-parses the stored user when the preference text
        // changed, so a login finished on another screen counts here.
        if (ExcavatorApp.getInstance().getUserInfo() == null) {
            LoginActivity.startIntent(mContext, 0);
            return false;
        }
        return true;
    }

    /** 隐藏软键盘 */
    public void hindInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /** 当前安装的版本号 */
    public int getVersionCode() {
        return ExcavatorApp.getInstance().getVersionCode();
    }
}
