/*
 * Feeds a nine-cell image grid for uploads, where a null entry at the end of the list acts as the
 * add-image cell. The constructor appends that null when there are fewer than nine images, and add
 * inserts new images just before it. getData and getIds return the list with nulls filtered out.
 * Tapping a cell's delete icon removes that image from the backing list.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.entity.ImageId;
import com.renrario.market.entity.ServerImage;

import java.util.ArrayList;
import java.util.List;

public class UploadImageAdapter extends CommonAdapter<ServerImage> {

    public UploadImageAdapter(Context context, List<ServerImage> mDatas) {
        super(context, R.layout.item_nine_gride, mDatas);
        // The caller's list is modified in place; e.g. 3 images give 4 cells, while 9 images get
        // no add cell.
        if (mDatas.size() < 9) {
            mDatas.add(null);
        }
    }

    @Override
    public void convert(ViewHolder helper, final ServerImage item) {
        ImageView ivDel = helper.getView(R.id.iv_del);
        if (item != null) {
            Glide.with(mContext).load(item.getThumb_pic())
                    .placeholder(R.drawable.server_img)
                    .into((ImageView) helper.getView(R.id.iv));

            ivDel.setVisibility(View.VISIBLE);
        } else {
            Glide.with(mContext).load(R.drawable.icon_add)
                    .placeholder(R.drawable.icon_add)
                    .into((ImageView) helper.getView(R.id.iv));
            ivDel.setVisibility(View.GONE);
        }

        ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeItem(item);
            }
        });

    }

    @Override
    public List<ServerImage> getData() {
        List<ServerImage> list = new ArrayList<>();
        for (ServerImage image : mDatas) {
            if (image != null) {
                list.add(image);
            }
        }
        return list;
    }

    public void setItem(int location, ServerImage serverImage) {
        mDatas.set(location, serverImage);
        notifyDataSetChanged();
    }

    @Override
    public void add(ServerImage image) {
        // getCount() - 1 is the index of the trailing add cell, so a new image lands before it;
        // this requires the add cell to be present.
        mDatas.add(getCount() - 1, image);
        notifyDataSetChanged();
    }

    public List<ImageId> getIds() {
        List<ImageId> ids = new ArrayList<>();
        for (ServerImage image : getData()) {
            ids.add(new ImageId(image));
        }
        return ids;
    }
}
