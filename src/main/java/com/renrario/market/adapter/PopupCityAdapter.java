/*
 * Lists cities for a popup, taken either from a Province or from a plain list. currentCity marks
 * the selected city with the back drawable on the right of its text. Matching is by cid, so
 * another object with the same cid still matches. notifyData swaps the whole list and redraws but
 * keeps the selection.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renrario.market.R;
import com.renrario.market.entity.City;
import com.renrario.market.entity.Province;

import java.util.List;

public class PopupCityAdapter extends CommonAdapter<City> {
    private City currentCity = null;

    public PopupCityAdapter(Context context, Province province) {
        super(context, R.layout.item_list_popup_left, province.getCitys());
    }

    public PopupCityAdapter(Context context, List<City> citys) {
        super(context, R.layout.item_list_popup_left, citys);
    }

    @Override
    public void convert(final ViewHolder helper, City item) {
        TextView tv = helper.getView(R.id.tv);
        tv.setText(item.getName());
        // A null currentCity clears the drawable from every row. The else branch also resets
        // recycled rows.
        if (currentCity != null && currentCity.getCid() == item.getCid()) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.back, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setCurrentCity(City currentCity) {
        this.currentCity = currentCity;
        notifyDataSetChanged();
    }

    public void notifyData(List<City> citys) {
        this.mDatas = citys;
        notifyDataSetChanged();
    }
}
