// Stand-in for com.tencent.open.utils.Util (QQ sign-in and share SDK, not served).
package com.tencent.open.utils;

import android.app.AlertDialog;
import android.content.Context;

public class Util {

    public static void showAlert(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).create().show();
    }
}
