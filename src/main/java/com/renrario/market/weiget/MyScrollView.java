/*
 * On every scroll change it compares the scroll offset with topView's bottom edge and shows or
 * hides flowView to match. Both views must be set first; until then scrolling changes nothing.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 吸顶效果：topView 滚出屏幕后显示悬浮的 flowView，否则隐藏。
 */
public class MyScrollView extends ScrollView {

    private View topView;
    private View flowView;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopView(View topView) {
        this.topView = topView;
    }

    public void setFlowView(View flowView) {
        this.flowView = flowView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (topView != null && flowView != null) {
            // E.g. with topView's bottom at 300 px, flowView shows from scroll offset 300 and
            // hides again at 299.
            flowView.setVisibility(t >= topView.getBottom() ? View.VISIBLE : View.GONE);
        }
    }
}
