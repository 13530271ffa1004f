/*
 * Shows each brand's name and image like MachBrandAdapter, but in item_brand_list rows and without
 * fitCenter, so Glide's default scaling applies.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.entity.MachBrand;

import java.util.List;

public class MachBrandListAdapter extends CommonAdapter<MachBrand> {
    public MachBrandListAdapter(Context context, List<MachBrand> mDatas) {
        super(context, R.layout.item_brand_list, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MachBrand item) {
        helper.setText(R.id.tv, item.getBrand_name());
        Glide.with(mContext).load(item.getUrl()).placeholder(R.drawable.brand_img).into((ImageView) helper.getView(R.id.iv));
    }
}
