/*
 * Lists machine categories for a popup, taken from MachCategory.getCategories() with an extra
 * first entry of id -1 and an empty type list. index marks the selected row, drawn gray while the
 * others are white. setIndex changes it and redraws.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renrario.market.R;
import com.renrario.market.entity.MachCategory;
import com.renrario.market.entity.MachType;

import java.util.ArrayList;

public class PopupCategoryAdapter extends CommonAdapter<MachCategory> {
    private int index = 0;

    public PopupCategoryAdapter(Context context) {
        super(context, R.layout.item_list_popup_left, MachCategory.getCategories());
        // Inserting at position 0 shifts every category down one row, so index 0 is the added
        // entry. The list returned by getCategories must allow insertion.
        mDatas.add(0, new MachCategory(-1, "全部", new ArrayList<MachType>()));
    }

    @Override
    public void convert(final ViewHolder helper, MachCategory item) {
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
