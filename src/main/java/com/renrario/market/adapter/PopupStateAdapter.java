/*
 * Lists ServerStatus entries for a popup in item_list_popup_left rows. The row whose id equals
 * currentState's id gets the back drawable on the right, and the others have it removed. A null
 * currentState clears all rows. setCurrentState and notifyData, which swaps the whole list, both
 * trigger a redraw.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renrario.market.R;
import com.renrario.market.entity.ServerStatus;

import java.util.List;

/**
 * 二手机-机器状态
 *
 */
public class PopupStateAdapter extends CommonAdapter<ServerStatus> {

    private ServerStatus currentState = null;

    public PopupStateAdapter(Context context, List<ServerStatus> list) {
        super(context, R.layout.item_list_popup_left, list);
    }

    @Override
    public void convert(final ViewHolder helper, ServerStatus item) {
        TextView tv = helper.getView(R.id.tv);
        tv.setText(item.getName());
        if (currentState != null && currentState.getId() == item.getId()) {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.back, 0);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    public void setCurrentState(ServerStatus currentState) {
        this.currentState = currentState;
        notifyDataSetChanged();
    }

    public void notifyData(List<ServerStatus> list) {
        this.mDatas = list;
        notifyDataSetChanged();
    }
}
