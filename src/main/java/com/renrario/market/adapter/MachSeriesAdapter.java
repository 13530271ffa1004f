/*
 * Binds each series name to the tv view, reusing the item_category row layout that CategoryAdapter
 * also uses.
 */
package com.renrario.market.adapter;

import android.content.Context;

import com.renrario.market.R;
import com.renrario.market.entity.MachSeries;

import java.util.List;

/**
 * 产品系列适配器
 */
public class MachSeriesAdapter extends CommonAdapter<MachSeries> {
    public MachSeriesAdapter(Context context, List<MachSeries> mDatas) {
        super(context, R.layout.item_category, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MachSeries item) {
        helper.setText(R.id.tv, item.getName());
    }
}
