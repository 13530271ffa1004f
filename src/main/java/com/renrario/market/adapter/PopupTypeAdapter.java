/*
 * Lists machine types for a popup, taken from a MachCategory or from a given list. currentType is
 * the selected type, matched by tid. Its row shows the back drawable on the right, while every
 * other row has its drawables cleared, which also resets recycled rows. notifyData replaces the
 * list and redraws with the same selection, so the mark shows only if the new list has a type with
 * that tid.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renrario.market.R;
import com.renrario.market.entity.MachCategory;
import com.renrario.market.entity.MachType;

import java.util.List;

public class PopupTypeAdapter extends CommonAdapter<MachType> {

    private MachType currentType = null;

    public PopupTypeAdapter(Context context, MachCategory machCategory) {
        super(context, R.layout.item_list_popup_left, machCategory.getTypes());
    }

    public PopupTypeAdapter(Context context, List<MachType> types) {
        super(context, R.layout.item_list_popup_left, types);
    }

    @Override
    public void convert(final ViewHolder helper, MachType item) {
        TextView tv = helper.getView(R.id.tv);
        tv.setText(item.getName());
        if (currentType != null && currentType.getTid() == item.getTid()) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.back, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setCurrentMachType(MachType currentType) {
        this.currentType = currentType;
        notifyDataSetChanged();
    }

    public void notifyData(List<MachType> types) {
        this.mDatas = types;
        notifyDataSetChanged();
    }
}
