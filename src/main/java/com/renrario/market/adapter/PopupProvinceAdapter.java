/*
 * Lists provinces for a popup in the same way as the category list. It uses
 * Province.getProvinces() plus a first entry of id -1 with no cities, and index marks the selected
 * row, drawn gray while the others are white. Changing the selection through setIndex also redraws
 * the list.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renrario.market.R;
import com.renrario.market.entity.City;
import com.renrario.market.entity.Province;

import java.util.ArrayList;

public class PopupProvinceAdapter extends CommonAdapter<Province> {

    private int index = 0;

    public PopupProvinceAdapter(Context context) {
        super(context, R.layout.item_list_popup_left, Province.getProvinces());
        mDatas.add(0, new Province(-1, "全部", new ArrayList<City>()));
    }

    @Override
    public void convert(final ViewHolder helper, Province item) {
        TextView tv = helper.getView(R.id.tv);
        tv.setText(item.getName());
        if (index == helper.getPosition()) {
            tv.setBackgroundResource(R.color.gray);
        } else {
            tv.setBackgroundResource(R.color.white);
        }

    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
        notifyDataSetChanged();
    }

}
