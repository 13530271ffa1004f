/*
 * Shows a list of image URLs, one ImageView per cell, loaded with Glide over a placeholder.
 * Tapping a cell copies every URL into an array and starts ImagePagerActivity with that array. The
 * tapped cell's position is passed as the start index.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.activity.ImagePagerActivity;

import java.util.List;

public class NineGridAdapter extends CommonAdapter<String> {

    public NineGridAdapter(Context context, List<String> mDatas) {
        super(context, R.layout.item_nine_gride, mDatas);
    }

    @Override
    public void convert(final ViewHolder helper, String item) {
        ImageView iv = helper.getView(R.id.iv);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The array is built at click time from mDatas, so it reflects the list as it is
                // then, not as it was when the row was bound. The start position comes from the
                // view holder.
                String[] imgs = new String[mDatas.size()];
                for (int i = 0; i < imgs.length; i++) {
                    imgs[i] = mDatas.get(i);
                }
                imageBrower(helper.getPosition(), imgs);
            }
        });
        Glide.with(mContext).load(item).placeholder(R.drawable.server_img).into(iv);
    }

    private void imageBrower(int position, String[] urls) {
        Intent intent = new Intent(mContext, ImagePagerActivity.class);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_URLS, urls);
        intent.putExtra(ImagePagerActivity.EXTRA_IMAGE_INDEX, position);
        mContext.startActivity(intent);
    }
}
