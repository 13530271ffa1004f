/*
 * Base PagerAdapter for RollPagerView that repeats a set of real pages. Subclasses give the real
 * count and build a page by real index, and the pager sees LOOPS copies. Each notifyDataSetChanged
 * recentres the pager and then has RollPagerView rebuild its hint and restart autoplay, so the
 * RollPagerView passed to the constructor must not be null.
 */
package com.renrario.market.banner.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrario.market.banner.RollPagerView;

/**
 * 循环的 PagerAdapter：多于一页时页数为真实页数的 LOOPS 倍，从中间开始，第 position 页显示
 * getView(container, position % getRealCount())。0 页时什么也不显示。
 * 不用 Integer.MAX_VALUE：ViewPager 用 float 累加页偏移、用 int 算像素位置，页号过大时相邻页会重叠。
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private static final int LOOPS = 10000;

    private RollPagerView mRollPagerView;

    public LoopPagerAdapter(RollPagerView viewPager) {
        this.mRollPagerView = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public final int getCount() {
        // For example, 3 real pages give 30000 pages. A count of 0 or 1 is left as is, so a single
        // page cannot be swiped.
        return getRealCount() <= 1 ? getRealCount() : getRealCount() * LOOPS;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // 从中间开始，这样向左也能一直翻
        ViewPager pager = mRollPagerView.getViewPager();
        if (getRealCount() > 1 && pager.getCurrentItem() < getRealCount()) {
            // For example, with 3 real pages and current item 1, half is 15000 and 15000 - 15000 %
            // 3 = 15000. The pager jumps without animation to 15001, which still shows real page
            // 1.
            int half = getCount() / 2;
            pager.setCurrentItem(half - half % getRealCount() + pager.getCurrentItem(), false);
        }
        mRollPagerView.dataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and rebuild its pages on each data change, so new
        // content appears.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
