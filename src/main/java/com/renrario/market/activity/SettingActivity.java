/*
 * Settings screen that routes taps to password change, feedback, about, a version check, cache
 * clearing and logout. The version check reply is compared with the app's own version code, and it
 * either hands the download URL to UpdateManager or reports that the app is up to date. Cache
 * clearing runs on a background task that empties the app cache folder and Glide's disk cache,
 * then posts a delayed message whose handler closes the progress dialog. Logout, after
 * confirmation, clears the stored and in-memory user and broadcasts a LogoutEvent.
 */
package com.renrario.market.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.VersionInfo;
import com.renrario.market.event.LogoutEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.manager.UpdateManager;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.io.File;

/**
 * 设置中心
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onHttpResponse(int what, String response) {
        // Only the version check sends requests from this screen, so every reply is read as
        // version info.
        super.onHttpResponse(what, response);
        JsonResult<VersionInfo> result = JsonResult.parse(response, new TypeToken<JsonResult<VersionInfo>>() {
        }.getType());
        if (result.isSuccess()) {
            VersionInfo info = result.getResult();
            // An update is offered only when the server's number is strictly higher; a missing
            // result or an equal number counts as up to date.
            if (info != null && info.getVision() > getVersionCode()) {
                UpdateManager manager = new UpdateManager(this);
                manager.checkUpdate(info.getUrl());
            } else {
                ToastUtils.show(mContext, R.string.is_newest_version);
            }
        } else {
            ToastUtils.show(mContext, result.getMsg());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_update_pwd).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_check_version).setOnClickListener(this);
        findViewById(R.id.tv_clear).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
    }

    public static void startIntent(Context context) {
        Intent it = new Intent(context, SettingActivity.class);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update_pwd://修改密码
                UpdatePasswordActivity.startIntent(this);
                break;
            case R.id.tv_feedback://意见反馈
                FeedbackActivity.startIntent(this);
                break;
            case R.id.tv_check_version://检查版本
                RequestFactory.doCheckVersion(this, callback);
                break;
            case R.id.tv_clear://清除缓存
                showProgressDialog(R.string.loading);
                // Clearing runs off the main thread, because Glide's clearDiskCache must not be
                // called on it and deleting files can be slow.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Removes the cache folder itself along with its content.
                        deleteDir(getCacheDir());
                        Glide.get(mContext).clearDiskCache();
                        // The dialog closes 1 second after the work ends, through the handler
                        // below.
                        handler.sendEmptyMessageDelayed(1, 1000);
                        return null;
                    }
                }.execute();
                break;
            case R.id.tv_about://关于我们
                AboutActivity.startIntent(this);
                break;
            case R.id.btn_exit://退出
                exit();
                break;
        }
    }

    /**
     * Created with the activity, so it is bound to the main thread's looper; messages from the
     * background task are handled there, where the dialog can be closed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            closeProgressDialog();
            // Any message closes the dialog, since its what value is not checked.
            return false;
        }
    });

    public void exit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定要退出吗?");
        builder.setTitle("提示");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Both the in-memory user and the saved copy are cleared, so the logout still
                // holds after a restart.
                ExcavatorApp.getInstance().setUserInfo(null);
                SharedHelper.getInstance().putString("userinfo", null);
                EventBus.getDefault().post(new LogoutEvent());
                finish();
            }
        });

        // The cancel button has no listener and only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null).create().show();
    }

    /** Deletes a file, or a folder with everything in it. */
    private static void deleteDir(File file) {
        // listFiles returns null for a plain file or on a read error, which ends the recursion
        // there.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteDir(f);
            }
        }
        // Children go first because a folder is deleted only once it is empty; a failed delete is
        // ignored.
        file.delete();
    }
}
