/*
 * Shows a swipeable full-screen gallery of images, one ImageDetailFragment per page, with a text
 * indicator of the current page. The caller picks the source through EXTRA_IMAGE_LOAD_TYPE: native
 * mode reads an int array of image resources, and any other value reads a String array of URLs.
 * The starting page comes from EXTRA_IMAGE_INDEX. After a restart it is replaced by the saved
 * page, which onSaveInstanceState stores.
 */
package com.renrario.market.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.widget.TextView;

import com.renrario.market.R;
import com.renrario.market.weiget.photo.HackyViewPager;
import com.renrario.market.weiget.photo.ImageDetailFragment;

public class ImagePagerActivity extends FragmentActivity {
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static final String EXTRA_IMAGE_URLS = "image_urls";

    public static final String EXTRA_IMAGE_LOAD_TYPE = "extra.image.load.type";
    public static final int IMAGE_LOAD_TYPE_NET = 1;//定义图片加载的方式：网路
    public static final int IMAGE_LOAD_TYPE_NATIVE_RES = 2;//定义图片加载的方式：资源图片
    public static final String EXTRA_IMAGE_NATIVE_RES = "extra.image.native.res";

    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView indicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_detail_pager);

        // Missing extras fall back to page 0 and network mode. A missing array gives the adapter
        // zero pages rather than failing.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        String[] urls = getIntent().getStringArrayExtra(EXTRA_IMAGE_URLS);
        int[] nativeRes = getIntent().getIntArrayExtra(EXTRA_IMAGE_NATIVE_RES);
        final int loadType = getIntent().getIntExtra(EXTRA_IMAGE_LOAD_TYPE, IMAGE_LOAD_TYPE_NET);

        mPager = (HackyViewPager) findViewById(R.id.pager);

        if (loadType == IMAGE_LOAD_TYPE_NATIVE_RES) {
            mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), nativeRes));
        } else {
            mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
        }

        indicator = (TextView) findViewById(R.id.indicator);
        // The first indicator text always shows page 1. The page listener is attached before
        // setCurrentItem, so starting on a later page fires onPageSelected and corrects it. For
        // example, index 2 of 5 URLs ends with the format arguments 3 and 5.
        CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                CharSequence text = getString(R.string.viewpager_indicator, position + 1, mPager.getAdapter().getCount());
                indicator.setText(text);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });
        // A saved page takes precedence over the intent's index, so a restart keeps the page the
        // user had reached.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }

        mPager.setCurrentItem(pagerPosition);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Chooses between the URL array and the resource array according to which constructor built
     * it. The type field records that choice, and getCount and getItem read only the array it
     * names. As a FragmentStatePagerAdapter it drops the fragments of pages far off screen and
     * rebuilds them through getItem when they come back.
     */
    public class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public String[] fileList;
        public int[] ress;
        int type = IMAGE_LOAD_TYPE_NET;

        public ImagePagerAdapter(FragmentManager fm, String[] fileList) {
            super(fm);
            type = IMAGE_LOAD_TYPE_NET;
            this.fileList = fileList;
        }

        public ImagePagerAdapter(FragmentManager fm, int[] ress) {
            super(fm);
            type = IMAGE_LOAD_TYPE_NATIVE_RES;
            this.ress = ress;
        }

        @Override
        public int getCount() {
            if (type == IMAGE_LOAD_TYPE_NET) {
                return fileList == null ? 0 : fileList.length;
            } else {
                return ress == null ? 0 : ress.length;
            }
        }

        @Override
        public Fragment getItem(int position) {
            String url = null;
            int res = -1;
            ImageDetailFragment fragment;
            if (type == IMAGE_LOAD_TYPE_NET) {
                url = fileList[position];
                fragment = ImageDetailFragment.newInstance(url);
            } else {
                res = ress[position];
                fragment = ImageDetailFragment.newInstance(res);
            }

            return fragment;
        }
    }
}
