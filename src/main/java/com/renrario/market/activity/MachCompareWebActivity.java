/*
 * Loads a url from the intent in a WebView with JavaScript on, and shows the intent's title in the
 * title bar.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;

/**
 * 机型对比: shows the server's compare page (car_ck.html with the chosen ids, built by
 * MachCompareActivity). The page itself carries the machine type in its url.
 */
public class MachCompareWebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_mach_compare);

        ((TextView) findViewById(R.id.activity_title)).setText(getIntent().getStringExtra("title"));
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links followed inside the page in this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * The url is loaded exactly as given, so it must be complete.
     */
    public static void startIntent(Context context, int machType, String title, String url) {
        Intent it = new Intent(context, MachCompareWebActivity.class);
        it.putExtra("machType", machType);
        it.putExtra("title", title);
        it.putExtra("url", url);
        context.startActivity(it);
    }
}
