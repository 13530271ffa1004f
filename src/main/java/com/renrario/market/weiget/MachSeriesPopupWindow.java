/*
 * Single-grid popup that reports any tapped cell and closes through the base class. PopupHelper
 * has no factory for it, so its constructor applies the same settings itself: full width, content
 * height, focusable, and dismissed by outside touches.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.renrario.market.R;
import com.renrario.market.adapter.PopupSeriesAdapter;

/**
 * 搜索页的系列/价格/吨位弹窗：网格，点一项即选中（id 为 -1 的是"全部"）。
 */
public class MachSeriesPopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private GridView gridView;

    public MachSeriesPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_grid_popup, null);
        gridView = (GridView) view.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // The transparent background is what lets outside touches close this window.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setAdapter(PopupSeriesAdapter adapter) {
        gridView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every cell is passed on unchanged, including the all entry, so the listener must tell
        // that entry apart by its id.
        onPopupItemClick(parent, view, position, id);
    }
}
