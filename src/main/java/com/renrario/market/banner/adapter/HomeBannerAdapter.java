/*
 * Supplies looping banner pages from Banner entries, using its own placeholder while a picture
 * loads. A non-zero resource id shows that drawable instead of loading the URL. A tap opens the
 * entry's link in a web page only when it begins with http, in any letter case. getRealCount
 * reports the distinct pages to the looping parent, which calls getView per position, and setImgs
 * swaps in a new list and refreshes.
 */
package com.renrario.market.banner.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.activity.WebActivity;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.entity.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class HomeBannerAdapter extends LoopPagerAdapter {

    List<Banner> imgs = new ArrayList<>();

    private Context context;

    public HomeBannerAdapter(Context context, RollPagerView viewPager) {
        super(viewPager);
        this.context = context;
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_banner, container, false);
        ImageView ivView = (ImageView) view.findViewById(R.id.image);
        if (imgs.get(position).getResId() != 0) {
            ivView.setImageResource(imgs.get(position).getResId());
        } else {
            Glide.with(context)
                    .load(imgs.get(position).getPic_url())
                    .placeholder(R.drawable.home_banner)
                    .centerCrop()
                    .into(ivView);
        }

        ivView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = imgs.get(position).getUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                if (url.toLowerCase(Locale.getDefault()).startsWith("http")) {
                    WebActivity.startIntent(context, "详情", imgs.get(position).getUrl());
                }
            }
        });
        return view;
    }

    @Override
    public int getRealCount() {
        // A null list counts as zero pages, so the pager shows nothing instead of failing here.
        return imgs == null ? 0 : imgs.size();
    }

    public void setImgs(Banner[] imgs) {
        setImgs(Arrays.asList(imgs));
    }

    /**
     * The adapter reads the caller's list itself, not a copy, so that list's later contents are
     * what getView sees.
     */
    public void setImgs(List<Banner> imgs) {
        this.imgs = imgs;
        notifyDataSetChanged();
    }
}
