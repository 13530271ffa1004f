/*
 * checkUpdate shows a non-cancellable prompt; accepting opens the progress dialog and starts
 * downloadApk on a new thread. That thread reports back only through mHandler messages: DOWNLOAD
 * with the percent in arg1, DOWNLOAD_FINISH and DOWNLOAD_FAIL. The main-looper handler alone
 * touches the views, then installs the file or falls back to goOn. cancelUpdate is the one state
 * shared across threads: the download loop polls it before each read, and the thread checks it
 * again before sending the finish or failure message, so after a cancel neither is sent and the
 * cancel button's own goOn call is the only one.
 */
package com.renrario.market.manager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.renrario.market.R;
import com.renrario.market.activity.SplashActivity;
import com.renrario.market.util.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: asks whether to update, downloads the APK with a progress dialog on a background
 * thread, then hands the file to the installer. On the splash screen nothing else is scheduled
 * while the prompt is up, so "later", cancel and a failed download go on with its launch.
 */
public class UpdateManager {

    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    private static final int DOWNLOAD_FAIL = 3;

    private Context mContext;
    /**
     * mProgress and mDownloadDialog are assigned in showDownloadDialog before the download thread
     * starts, and mHandler dereferences both, so no download message can arrive before they exist.
     */
    private ProgressBar mProgress;
    private AlertDialog mDownloadDialog;
    /**
     * Set in downloadApk before the thread starts and read later by installApk.
     */
    private File apkFile;
    /** Set by the cancel button; the download loop stops at the next block. */
    private volatile boolean cancelUpdate = false;

    /** Created on the main looper, so the download thread's messages update the views there. */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // arg1 is a percent from 0 to 100; when the server sends no content length no
                    // DOWNLOAD messages come, so the bar stays where it started.
                    mProgress.setProgress(msg.arg1);
                    break;
                case DOWNLOAD_FINISH:
                    mDownloadDialog.dismiss();
                    installApk();
                    break;
                case DOWNLOAD_FAIL:
                    mDownloadDialog.dismiss();
                    ToastUtils.show(mContext, R.string.error_network);
                    goOn();
                    break;
            }
        }
    };

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Shows the update prompt for the APK at apkUrl.
     */
    public void checkUpdate(final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_update_title);
        builder.setMessage(R.string.soft_update_info);
        // Not cancellable, so back and outside taps cannot close the prompt; only the two buttons
        // can, and each leads either to the download or to goOn.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is closed before the progress dialog opens, so the two dialogs are
                // never on screen together.
                dialog.dismiss();
                showDownloadDialog(apkUrl);
            }
        });
        builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goOn();
            }
        });
        builder.create().show();
    }

    private void showDownloadDialog(String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.soft_updating);
        View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        builder.setView(v);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The flag takes effect only when the download thread next polls it, so one more
                // block may still be read and written after this tap.
                cancelUpdate = true;
                goOn();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // Called last, after mProgress and mDownloadDialog are assigned, because the handler uses
        // both as soon as the first message arrives.
        downloadApk(apkUrl);
    }

    private void downloadApk(final String apkUrl) {
        // getExternalFilesDir returns null when external storage is unavailable, so the internal
        // cache directory is used instead; the fixed name update.apk replaces any file left by an
        // earlier download.
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getCacheDir();
        }
        apkFile = new File(dir, "update.apk");
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
                    conn.connect();
                    // -1 when the server sends no length, which is why progress is reported only
                    // for a positive value.
                    int length = conn.getContentLength();
                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte[] buf = new byte[8192];
                    int numread;
                    // Cancellation is checked before each read, so stopping costs at most one more
                    // 8 KB block; the loop also ends when read returns 0 or -1.
                    while (!cancelUpdate && (numread = is.read(buf)) > 0) {
                        fos.write(buf, 0, numread);
                        count += numread;
                        if (length > 0) {
                            // count * 100L is computed as long so large files cannot overflow int;
                            // e.g. 3,000,000 of 12,000,000 bytes gives 25.
                            mHandler.obtainMessage(DOWNLOAD, (int) (count * 100L / length), 0).sendToTarget();
                        }
                    }
                    fos.close();
                    is.close();
                    conn.disconnect();
                    // After a cancel the partly written file stays on disk and nothing is sent,
                    // because the cancel button has already called goOn.
                    if (!cancelUpdate) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                    }
                } catch (Exception e) {
                    // A failure after cancelling is ignored for the same reason; otherwise the
                    // failure message shows the toast and calls goOn.
                    if (!cancelUpdate) {
                        mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
                    }
                }
            }
        }.start();
    }

    private void installApk() {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // A file URI built from apkFile; FLAG_ACTIVITY_NEW_TASK lets the installer start even when
        // mContext is not an Activity.
        i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * The update was declined or did not happen. On the splash screen this continues its launch;
     * MainActivity and SettingActivity simply stay where they are.
     */
    private void goOn() {
        if (mContext instanceof SplashActivity) {
            ((SplashActivity) mContext).startLocation();
        }
    }
}
