/*
 * Shows the goods in the comparison list. Selected items get the choose_sel icon and c_5584dd
 * text; others get choose_nor and c_999999. Each row's delete icon removes the item from both
 * DataProvider's comparison list and this adapter, then posts RefreshVsListEvent. The two getters
 * only read the selection flags, which this adapter draws but does not change.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrario.market.R;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.event.RefreshVsListEvent;
import com.renrario.market.provider.DataProvider;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class CompareAdapter extends CommonAdapter<MachGoods> {
    public CompareAdapter(Context context, List<MachGoods> mDatas) {
        super(context, R.layout.item_mach_compare, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, final MachGoods item) {
        TextView tv = helper.getView(R.id.tv);
        ImageView left = helper.getView(R.id.image);
        final ImageView right = helper.getView(R.id.image_del);
        tv.setText(item.getGood_name());
        if (item.isSelected()) {
            left.setImageResource(R.drawable.choose_sel);
            tv.setTextColor(mContext.getResources().getColor(R.color.c_5584dd));
        } else {
            left.setImageResource(R.drawable.choose_nor);
            tv.setTextColor(mContext.getResources().getColor(R.color.c_999999));
        }
        // The item leaves the shared list and this adapter before the event is posted, so both
        // lists already match when listeners run.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DataProvider.removeFromVsList(item);
                mDatas.remove(item);
                CompareAdapter.this.notifyDataSetChanged();
                EventBus.getDefault().post(new RefreshVsListEvent());
            }
        });
    }

    public int getSelecteCount() {
        int count = 0;
        for (MachGoods m : mDatas) {
            if (m.isSelected())
                ++count;
        }
        return count;
    }

    /**
     * Joins the selected ids with commas, cutting the trailing comma. Example: ids 3 and 8 give
     * "3,8"; no selection gives an empty string.
     */
    public String getSelecteIds() {
        StringBuffer ids = new StringBuffer();
        for (MachGoods m : mDatas) {
            if (m.isSelected())
                ids.append(m.getGood_id()).append(",");
        }
        if (ids.length() > 0)
            ids.deleteCharAt(ids.length() - 1);
        return ids.toString();
    }
}
