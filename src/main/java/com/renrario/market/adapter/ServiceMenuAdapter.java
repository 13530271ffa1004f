/*
 * Binds each MenuItem to one item_service_menu row: its icon resource goes into the ImageView iv
 * and its name into the TextView tv, in list order.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.renrario.market.R;
import com.renrario.market.entity.MenuItem;

import java.util.List;

/**
 * 服务页菜单：图标 + 名称，顺序即 ServiceFragment 中的位置 0-5。
 */
public class ServiceMenuAdapter extends CommonAdapter<MenuItem> {

    public ServiceMenuAdapter(Context context, List<MenuItem> mDatas) {
        super(context, R.layout.item_service_menu, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MenuItem item) {
        ImageView iv = helper.getView(R.id.iv);
        // iconRes must be a valid drawable resource id, since setImageResource loads it directly.
        iv.setImageResource(item.getIconRes());
        helper.setText(R.id.tv, item.getName());
    }
}
