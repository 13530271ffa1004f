/*
 * Draws the 26 letters in equal-height rows and maps a touch's y coordinate to a row with the same
 * division. mChoose remembers the last reported row, so a drag reports only when it crosses into a
 * new letter; any action other than down or move resets it, so the next press reports again, even
 * on the same letter.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renrario.market.R;

/**
 * 城市列表右侧的 A-Z 索引条。按下或滑过某个字母时回调该字母；
 * 回调的是小写字母，与 City.getSortLetters()（拼音首字母）一致。
 */
public class BladeView extends View {

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private OnItemClickListener mOnItemClickListener;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no letter has been reported in the current gesture.
     */
    private int mChoose = -1;

    public BladeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getResources().getDimension(R.dimen.alphabet_size));
    }

    public interface OnItemClickListener {
        void onItemClick(String s);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets height/26; e.g. a 520 px view gives 20 px rows.
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline is the row top plus half the row height plus half the text size, which
            // roughly centres each letter vertically; x is the view's middle because the paint
            // aligns text to the centre.
            canvas.drawText(LETTERS[i], getWidth() / 2f, itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. y 130 on a 520 px view gives 130/520*26 = 6.5, truncated to 6, which is G. y past
        // the bottom gives 26 or more, which the bounds check ignores; slightly above the top
        // truncates toward zero and still maps to A.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(LETTERS[index].toLowerCase());
                    }
                }
                break;
            default:
                mChoose = -1;
                break;
        }
        // Returning true for every action keeps this view receiving the rest of the gesture's move
        // and up events.
        return true;
    }
}
