/*
 * Pages through the guide fragments in a ViewPager; the page count is the size of the list from
 * DataProvider.
 */
package com.renrario.market.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.provider.DataProvider;

import java.util.List;

/**
 * 引导页: pages from DataProvider.getGuides(). The last page's start button stores the version
 * code and opens MainActivity (see GuideFragment).
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        final List<Fragment> guides = DataProvider.getGuides();
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        // FragmentPagerAdapter calls getItem only for pages not already in the fragment manager,
        // so a page swiped away and back is reattached rather than taken from the list again.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return guides.get(position);
            }

            @Override
            public int getCount() {
                return guides.size();
            }
        });
    }
}
