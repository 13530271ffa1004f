/*
 * Shows each brand's name in tv and loads its image URL into iv with Glide. The brand_img
 * placeholder shows until the image arrives, and fitCenter scales it.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.entity.MachBrand;

import java.util.List;

public class MachBrandAdapter extends CommonAdapter<MachBrand> {
    public MachBrandAdapter(Context context, List<MachBrand> mDatas) {
        super(context, R.layout.item_brand, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MachBrand item) {
        helper.setText(R.id.tv, item.getBrand_name());
        Glide.with(mContext).load(item.getUrl()).placeholder(R.drawable.brand_img).fitCenter().into((ImageView) helper.getView(R.id.iv));
    }
}
