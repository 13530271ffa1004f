/*
 * Shows the app name followed by the installed version name on the about screen.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;

/**
 * 关于我们: app name and installed version name.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        try {
            // Reads versionName, e.g. version "2.1" shows as the app name plus " V2.1"; if the
            // package lookup fails, only the app name is shown.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.app_name) + " V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tvVersion.setText(R.string.app_name);
        }
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, AboutActivity.class));
    }
}
