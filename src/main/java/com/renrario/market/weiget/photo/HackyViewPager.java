/*
 * ViewPager whose intercept check answers false instead of throwing IllegalArgumentException.
 */
package com.renrario.market.weiget.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 缩放图片时多点触控会让 ViewPager 抛 IllegalArgumentException（pointerIndex out of range），这里吞掉。
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Not intercepting leaves this event with the child view under the finger.
            return false;
        }
    }
}
