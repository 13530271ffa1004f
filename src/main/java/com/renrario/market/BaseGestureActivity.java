/*
 * Lets a subclass close itself with a rightward fling over any view that has this activity set as
 * its touch listener; the detector is built on the first touch and only watches the events.
 */
package com.renrario.market;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 带手势的Activity：在列表上向右滑动关闭页面
 */
public class BaseGestureActivity extends BaseActivity implements View.OnTouchListener {

    private GestureDetector gestureDetector;

    /**
     * 只观察触摸事件，始终返回 false，列表的点击和滚动不受影响。
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // 水平向右滑动明显大于竖直方向时返回（e1 在部分系统上可能为 null）
                    if (e1 == null) return false;
                    float dx = e2.getX() - e1.getX();
                    // Needs more than 200 px to the right and a vertical drift under half of that:
                    // dx 300 with dy 100 closes (100 < 150), but dy 160 does not. Leftward flings
                    // give a negative dx and never close.
                    if (dx > 200 && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
                        finish();
                        return true;
                    }
                    return false;
                }
            });
        }
        gestureDetector.onTouchEvent(event);
        return false;
    }
}
