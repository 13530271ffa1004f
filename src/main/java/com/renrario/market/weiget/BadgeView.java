/*
 * Red rounded badge that, in its constructor, puts a FrameLayout in target's place in the parent,
 * at the same index with the same layout params. It then adds target and itself to that frame,
 * with the badge pinned top-right. target must already have a parent when the badge is built; a
 * second badge on the same target wraps it in a second FrameLayout.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标：把 target 包进一个 FrameLayout，角标叠在 target 的右上角。初始隐藏，show()/hide() 切换。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        // One dp in pixels, truncated to int; e.g. at density 2.0 the side padding is 10 px and
        // the minimum width 32 px.
        int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setGravity(Gravity.CENTER);
        setPadding(5 * dp, 0, 5 * dp, 0);
        setMinWidth(16 * dp);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        bg.setCornerRadius(8 * dp);
        setBackgroundDrawable(bg);
        setVisibility(View.GONE);

        // 用 FrameLayout 替换 target 在父布局中的位置
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // target must be removed first because a view that already has a parent cannot be added to
        // another container.
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // Reusing target's index and layout params keeps the wrapper in target's old position and
        // size.
        parent.addView(container, index, lp);
        // target is added before the badge so the badge draws on top of it.
        container.addView(target);
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
