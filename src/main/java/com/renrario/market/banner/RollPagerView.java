/*
 * A FrameLayout that holds a full-size ViewPager and, once set, a hint view pinned to the bottom.
 * A Handler runs mPlayTask, which advances one page and reposts itself every delay milliseconds.
 * resume always cancels any pending task before posting, so at most one task is queued, and
 * autoplay runs only when delay is positive and there is more than one real page. The hint is
 * given the real page count, taken from LoopPagerAdapter.getRealCount when that adapter is used,
 * and pager positions are reduced modulo that count.
 */
package com.renrario.market.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renrario.market.R;
import com.renrario.market.banner.adapter.LoopPagerAdapter;

/**
 * 轮播图：一个 ViewPager 加底部的指示器（HintView），每隔 delay 毫秒自动翻到下一页。
 * 与 LoopPagerAdapter 配合时指示器只显示真实页数。
 */
public class RollPagerView extends FrameLayout {

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private HintView mHintView;
    /**
     * Handler() binds to the looper of the thread that builds the view, so posted tasks run on
     * that thread.
     */
    private Handler mHandler = new Handler();

    private int delay;
    private int gravity;
    private int color;
    private int alpha;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    /** 翻到下一页，然后再等 delay 毫秒 */
    private Runnable mPlayTask = new Runnable() {
        @Override
        public void run() {
            // With LoopPagerAdapter the page count is LOOPS times the real count, so +1 keeps
            // moving forward while the hint wraps through the modulo in onPageSelected.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            mHandler.postDelayed(this, delay);
        }
    };

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8dp in pixels, the default for each hint padding; for example, at a display density of
        // 2.0 this is 16 px.
        int dp8 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        TypedArray type = context.obtainStyledAttributes(attrs, R.styleable.RollViewPager);
        // The defaults are gravity 1, delay 3000 ms, and a black background with alpha 0, so the
        // hint strip is fully transparent unless an alpha is set.
        gravity = type.getInteger(R.styleable.RollViewPager_rollviewpager_hint_gravity, 1);
        delay = type.getInt(R.styleable.RollViewPager_rollviewpager_play_delay, 3000);
        color = type.getColor(R.styleable.RollViewPager_rollviewpager_hint_color, Color.BLACK);
        alpha = type.getInt(R.styleable.RollViewPager_rollviewpager_hint_alpha, 0);
        paddingLeft = (int) type.getDimension(R.styleable.RollViewPager_rollviewpager_hint_paddingLeft, dp8);
        paddingTop = (int) type.getDimension(R.styleable.RollViewPager_rollviewpager_hint_paddingTop, dp8);
        paddingRight = (int) type.getDimension(R.styleable.RollViewPager_rollviewpager_hint_paddingRight, dp8);
        paddingBottom = (int) type.getDimension(R.styleable.RollViewPager_rollviewpager_hint_paddingBottom, dp8);
        // The TypedArray is recycled only after every value has been copied into a field.
        type.recycle();

        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The count check avoids a modulo by zero. For example, with 3 real pages,
                // position 15002 marks dot 15002 % 3 = 2.
                if (mHintView != null && getRealCount() > 0) {
                    mHintView.setCurrent(position % getRealCount());
                }
            }
        });
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter;
        mViewPager.setAdapter(adapter);
        // dataSetChanged rebuilds the hint for the new adapter and restarts autoplay.
        dataSetChanged();
    }

    /** 数据变化后重建指示器并重新开始轮播（LoopPagerAdapter.notifyDataSetChanged 调用） */
    public void dataSetChanged() {
        initHint();
        resume();
    }

    public void setHintView(HintView hintView) {
        if (mHintView != null) {
            removeView((View) mHintView);
        }
        mHintView = hintView;
        View view = (View) hintView;
        // The background keeps the RGB of color with the attribute alpha; for example, alpha 128
        // over black gives half-transparent black.
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        view.setBackgroundColor(Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color)));
        // Added after the ViewPager, so it draws on top of it along the bottom edge.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        initHint();
    }

    public void setHintViewVisibility(int visibility) {
        if (mHintView != null) {
            ((View) mHintView).setVisibility(visibility);
        }
    }

    public void setPlayDelay(int delay) {
        // resume restarts the timer, so a new delay takes effect at once; a delay of 0 or less
        // stops autoplay.
        this.delay = delay;
        resume();
    }

    /** 停止自动轮播 */
    public void pause() {
        mHandler.removeCallbacks(mPlayTask);
    }

    /** 多于一页且 delay > 0 时开始自动轮播 */
    public void resume() {
        pause();
        // An empty or single-page adapter never autoplays.
        if (delay > 0 && getRealCount() > 1) {
            mHandler.postDelayed(mPlayTask, delay);
        }
    }

    /**
     * For LoopPagerAdapter its inflated getCount is ignored in favour of the real page count.
     */
    private int getRealCount() {
        if (mAdapter instanceof LoopPagerAdapter) {
            return ((LoopPagerAdapter) mAdapter).getRealCount();
        }
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    private void initHint() {
        if (mHintView != null && mAdapter != null) {
            mHintView.initView(getRealCount(), gravity);
            if (getRealCount() > 0) {
                // Marks the dot of the page already shown, for example after a data change that
                // kept the current item.
                mHintView.setCurrent(mViewPager.getCurrentItem() % getRealCount());
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按下时暂停，抬起后继续
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pause();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resume();
                break;
        }
        // Pausing does not consume the event; the pager still receives every touch.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Autoplay restarts when the view is attached again; detaching pauses it so the Handler
        // stops posting for a removed view.
        resume();
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }
}
