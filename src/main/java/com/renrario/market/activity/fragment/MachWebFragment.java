package com.renrario.market.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrario.market.R;
import com.renrario.market.entity.MachDetail;
import com.renrario.market.weiget.MyScrollView;

/**
 * 图文详情 tab of MachDetailActivity: the machine's web page (MachDetail.getImage_url()). The
 * WebView sits inside the activity's MyScrollView and is as tall as its content, so the outer
 * scroll view does the scrolling and keeps its sticky tab bar.
 */
public class MachWebFragment extends Fragment {

    public MachWebFragment() {
    }

    /** The url goes into the arguments, so a fragment re-created by the system keeps it. */
    public MachWebFragment(MachDetail mach, MyScrollView scrollView) {
        Bundle args = new Bundle();
        args.putString("url", mach.getImage_url());
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mach_web, container, false);
        WebView webView = (WebView) view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }
}
