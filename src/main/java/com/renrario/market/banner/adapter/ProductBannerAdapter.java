/*
 * Shows a product's pictures as looping banner pages built from plain URL strings, each a
 * full-size, center-cropped ImageView loaded by Glide. Tapping a page copies all URLs into an
 * array and opens ImagePagerActivity at that page's index. The URL list is owned by the adapter:
 * both setImgs overloads and setServerImages clear it, copy entries in, and then notify the pager.
 */
package com.renrario.market.banner.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.activity.ImagePagerActivity;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.entity.ServerImage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductBannerAdapter extends LoopPagerAdapter {

    List<String> imgs = new ArrayList<>();

    private Context context;

    public ProductBannerAdapter(Context context, RollPagerView viewPager) {
        super(viewPager);
        this.context = context;
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole current list is copied at tap time, and position indexes into it, e.g.
                // tapping the third of five pages opens the viewer at index 2.
                String[] urls = new String[imgs.size()];
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = imgs.get(i);
                }
                imageBrower(position, urls);
            }
        });
        Glide.with(context)
                .load(imgs.get(position))
                .placeholder(R.drawable.banner_img)
                .into(view);
        return view;
    }

    /**
     * 打开图片查看器
     */
    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        context.startActivity(intent);
    }

    @Override
    public int getRealCount() {
        return imgs.size();
    }

    public void setImgs(String[] imgs) {
        setImgs(Arrays.asList(imgs));
    }

    public void setImgs(List<String> imgs) {
        this.imgs.clear();
        this.imgs.addAll(imgs);
        notifyDataSetChanged();
    }

    public void setServerImages(List<ServerImage> pic) {
        // A null or empty list leaves the current pictures in place rather than clearing them.
        if (pic == null || pic.size() == 0) {
            return;
        }
        imgs.clear();
        for (ServerImage image : pic) {
            // The full-size picture is used here, not a thumbnail.
            this.imgs.add(image.getOrg_pic());
        }
        notifyDataSetChanged();
    }
}
