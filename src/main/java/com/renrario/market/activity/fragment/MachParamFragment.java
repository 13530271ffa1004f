package com.renrario.market.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.renrario.market.R;

/**
 * 参数配置 tab of MachDetailActivity. The page scrolls in the activity's MyScrollView, so the rows
 * are added to a plain vertical layout at full height instead of a scrolling list. setAdapter may
 * come from a network reply before the view exists; the adapter is then kept and applied in
 * onCreateView.
 */
public class MachParamFragment extends Fragment {

    private LinearLayout layout;
    private ListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mach_param, container, false);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        if (adapter != null) {
            fill();
        }
        return view;
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        if (layout != null) {
            fill();
        }
    }

    private void fill() {
        layout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            layout.addView(adapter.getView(i, null, layout));
        }
    }
}
