/*
 * ListView that measures its height as the sum of all its rows, so inside a ScrollView it shows
 * every row and the outer view does the scrolling.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的 ListView：高度展开为全部行，可放在 ScrollView 里（服务页的最新信息）。
 */
public class ScrollListView extends ListView {

    public ScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size
        // that fits; AT_MOST with that size lets ListView measure every row and take their total
        // height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
