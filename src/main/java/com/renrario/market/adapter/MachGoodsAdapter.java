/*
 * Shows each goods item's name, factory price and image, with the product_img placeholder shown
 * while Glide loads.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.entity.MachGoods;

import java.util.List;

public class MachGoodsAdapter extends CommonAdapter<MachGoods> {
    public MachGoodsAdapter(Context context, List<MachGoods> mDatas) {
        super(context, R.layout.item_mach_goods, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MachGoods item) {
        helper.setText(R.id.tv_name, item.getGood_name());
        // Example: a price of "1200" is formatted with the factory_price string, while null, "" or
        // "0" shows no_price instead.
        if (!TextUtils.isEmpty(item.getFactory_price()) && !"0".equals(item.getFactory_price()))
            helper.setText(R.id.tv_price, mContext.getString(R.string.factory_price, item.getFactory_price()));
        else
            helper.setText(R.id.tv_price, mContext.getString(R.string.no_price));
        Glide.with(mContext).load(item.getGood_path()).placeholder(R.drawable.product_img).into((ImageView) helper.getView(R.id.imageView));
    }
}
