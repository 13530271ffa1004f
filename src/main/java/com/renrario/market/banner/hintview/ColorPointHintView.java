/*
 * A horizontal row of round dots, 6dp each, one per page. initView clears and rebuilds the row,
 * then focuses dot 0. setCurrent recolours every existing dot, so it reflects only the length
 * given to the last initView. Any gravity other than 0 or 2 centres the dots.
 */
package com.renrario.market.banner.hintview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.renrario.market.banner.HintView;

/**
 * 圆点指示器：当前页的点用 focusColor，其余用 normalColor。
 * gravity：0 居左，1 居中，2 居右。
 */
public class ColorPointHintView extends LinearLayout implements HintView {

    private int focusColor;
    private int normalColor;
    private int size;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        setOrientation(HORIZONTAL);
        size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
    }

    @Override
    public void initView(int length, int gravity) {
        removeAllViews();
        switch (gravity) {
            case 0:
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                break;
            case 2:
                setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                break;
            default:
                setGravity(Gravity.CENTER);
                break;
        }
        for (int i = 0; i < length; i++) {
            LayoutParams lp = new LayoutParams(size, size);
            // Half a dot of margin on each side leaves one dot's width between neighbours.
            lp.setMargins(size / 2, 0, size / 2, 0);
            addView(new View(getContext()), lp);
        }
        // The first dot is focused until RollPagerView sets the real current page.
        setCurrent(0);
    }

    @Override
    public void setCurrent(int current) {
        for (int i = 0; i < getChildCount(); i++) {
            // A fresh drawable is built for every dot on each call; an index outside 0 to count-1
            // leaves every dot in normalColor.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? focusColor : normalColor);
            getChildAt(i).setBackgroundDrawable(dot);
        }
    }
}
