/*
 * Shows each string of an array, not a list, as the tv text of an item_choose_item row.
 */
package com.renrario.market.adapter;

import android.content.Context;

import com.renrario.market.R;

public class ChooseItemAdapter extends CommonAdapter<String> {
    public ChooseItemAdapter(Context context, String[] mDatas) {
        super(context, R.layout.item_choose_item, mDatas);
    }

    public void convert(ViewHolder helper, String item) {
        helper.setText(R.id.tv,item);
    }
}
