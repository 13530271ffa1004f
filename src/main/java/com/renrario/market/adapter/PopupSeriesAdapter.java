/*
 * Lists machine series by name in item_series rows. The constructor inserts an entry of id -1 at
 * position 0 of mDatas, so every given series moves down one row.
 */
package com.renrario.market.adapter;

import android.content.Context;

import com.renrario.market.R;
import com.renrario.market.entity.MachSeries;

import java.util.List;

public class PopupSeriesAdapter extends CommonAdapter<MachSeries> {

    public PopupSeriesAdapter(Context context, List<MachSeries> mDatas) {
        super(context, R.layout.item_series, mDatas);
        this.mDatas.add(0, new MachSeries(-1, "全部"));
    }

    @Override
    public void convert(final ViewHolder helper, MachSeries item) {
        helper.setText(R.id.tv, item.getName());

    }

}
