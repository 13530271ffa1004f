/*
 * Shows collected goods with name, factory price and image, plus a checkbox on each row that
 * showBox turns on or off for all rows. The selection is kept on each MachGoods item. Toggling a
 * box or removing the selected items posts a SelectCollectItemEvent on the bus; checkedAll changes
 * the selection without posting.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.renrario.market.R;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.event.SelectCollectItemEvent;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectAdapter extends CommonAdapter<MachGoods> {
    private boolean isShow = false;// 是否显示选择框

    public CollectAdapter(Context context, List<MachGoods> mDatas) {
        super(context, R.layout.item_collect, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, final MachGoods item) {
        helper.setText(R.id.tv_name, item.getGood_name());
        // An empty price or "0" shows the no_price text instead of the formatted factory price.
        if (!TextUtils.isEmpty(item.getFactory_price()) && !"0".equals(item.getFactory_price()))
            helper.setText(R.id.tv_price, mContext.getString(R.string.factory_price, item.getFactory_price()));
        else
            helper.setText(R.id.tv_price, mContext.getString(R.string.no_price));
        Glide.with(mContext).load(item.getGood_path()).placeholder(R.drawable.server_img).into((ImageView) helper.getView(R.id.imageView));
        CheckBox box = helper.getView(R.id.box);
        box.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // The box is set from the item on every bind, so it matches the item it is bound to.
        box.setChecked(item.isSelected());
        // A click flips the item's own flag, posts the event, then redraws.
        box.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                item.setSelected(!item.isSelected());
                EventBus.getDefault().post(new SelectCollectItemEvent());
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 全选
     */
    public void checkedAll() {
        for (MachGoods mach : mDatas) {
            mach.setSelected(true);
        }
        // No event is posted here, unlike after a box click.
        notifyDataSetChanged();
    }

    public void showBox(boolean isShow) {
        this.isShow = isShow;
        notifyDataSetChanged();
    }

    /**
     * Returns a new list of the selected items in display order; the list is empty if nothing is
     * selected.
     */
    public List<MachGoods> getSelectItems() {
        List<MachGoods> list = new ArrayList<>();
        for (MachGoods item : mDatas) {
            if (item.isSelected())
                list.add(item);
        }
        return list;
    }

    /**
     * 移除所有的选择的对象
     */
    public void removeSelectItems() {
        // Removing through the iterator avoids the ConcurrentModificationException that removing
        // inside a for-each loop would throw.
        Iterator<MachGoods> iterator = mDatas.iterator();
        while (iterator.hasNext()) {
            MachGoods mach = iterator.next();
            if (mach.isSelected())
                iterator.remove();
        }
        notifyDataSetChanged();
        EventBus.getDefault().post(new SelectCollectItemEvent());
    }
}
