/*
 * Shows each string of the list as the tv text of an item_category row, through CommonAdapter's
 * convert hook.
 */
package com.renrario.market.adapter;

import android.content.Context;

import com.renrario.market.R;

import java.util.List;

public class CategoryAdapter extends CommonAdapter<String> {
    public CategoryAdapter(Context context, List<String> mDatas) {
        super(context, R.layout.item_category, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, String item) {
        helper.setText(R.id.tv,item);
    }
}
