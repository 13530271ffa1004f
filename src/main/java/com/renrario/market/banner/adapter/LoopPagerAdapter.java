package com.renrario.market.banner.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrario.market.banner.RollPagerView;

/**
 * 无限循环的 PagerAdapter：多于一页时页数为 Integer.MAX_VALUE，第 position 页显示
 * getView(container, position % getRealCount())。0 页时什么也不显示。
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    private RollPagerView mRollPagerView;

    public LoopPagerAdapter(RollPagerView viewPager) {
        this.mRollPagerView = viewPager;
    }

    public abstract View getView(ViewGroup container, int position);

    public abstract int getRealCount();

    @Override
    public final int getCount() {
        return getRealCount() <= 1 ? getRealCount() : Integer.MAX_VALUE;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // 从靠后的一圈开始，这样向左也能一直翻（页位置乘页宽要在 int 和 float 精度内，不能取 MAX_VALUE 的一半）
        ViewPager pager = mRollPagerView.getViewPager();
        if (getRealCount() > 1 && pager.getCurrentItem() < getRealCount()) {
            int half = getRealCount() * 1000;
            pager.setCurrentItem(half - half % getRealCount() + pager.getCurrentItem(), false);
        }
        mRollPagerView.dataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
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
