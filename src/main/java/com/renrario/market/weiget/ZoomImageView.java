/*
 * Shows an image through a matrix that this view owns. A new drawable or a size change refits the
 * image centred. Touches feed a scale detector and a gesture detector, which post scale or
 * translation onto the shared mMatrix. mScale follows the total zoom relative to that fitted size.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放（1-4 倍），双击在原始大小和 2 倍之间切换，放大后可拖动，单击触发 OnClickListener。
 */
public class ZoomImageView extends ImageView {

    private Matrix mMatrix = new Matrix();
    /**
     * 1 means fitted; the gesture handlers treat any value above 1 as zoomed.
     */
    private float mScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the new total zoom to 1–4 and passes zoom only the step to reach it; at
                // mScale 3 with factor 1.5, 4.5 becomes 4, so zoom gets 4/3.
                float scale = Math.max(1f, Math.min(4f, mScale * detector.getScaleFactor()));
                zoom(scale / mScale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed, a double tap refits the image. Otherwise it zooms 2× about the tap
                // point.
                if (mScale > 1f) {
                    fit();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging moves the image only while zoomed; at the fitted size it stays put.
                if (mScale > 1f) {
                    mMatrix.postTranslate(-distanceX, -distanceY);
                    setImageMatrix(mMatrix);
                }
                return true;
            }
        });
    }

    /**
     * mScale and the matrix get the same factor, so they stay in step; postScale keeps the point
     * (x, y) fixed on screen.
     */
    private void zoom(float factor, float x, float y) {
        mScale *= factor;
        mMatrix.postScale(factor, factor, x, y);
        setImageMatrix(mMatrix);
    }

    /** 图片居中完整显示 */
    private void fit() {
        Drawable d = getDrawable();
        // Skipped with no drawable, before layout, or when the drawable has no intrinsic size;
        // mMatrix and mScale then keep their old values.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        mMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        mScale = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // Always claims the event so the detectors see the whole gesture; clicks reach
        // OnClickListener only through onSingleTapConfirmed.
        return true;
    }
}
