/*
 * Shows the user agreement text from a string resource on a plain text screen.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;

/**
 * 用户协议, opened from the register screen.
 */
public class ProtocolActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protocol);
        ((TextView) findViewById(R.id.tv_content)).setText(R.string.protocol_content);
    }

    /**
     * Takes no extras; the text comes entirely from resources.
     */
    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, ProtocolActivity.class));
    }
}
