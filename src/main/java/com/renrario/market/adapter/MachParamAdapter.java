/*
 * Shows parameter groups. Each row holds the group name and an inner ListView, bound to a
 * CommonAdapter over that group's ParamInfo entries, that gives one name-value row per entry.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.widget.ListView;

import com.renrario.market.R;
import com.renrario.market.entity.MachParam;

import java.util.List;

public class MachParamAdapter extends CommonAdapter<MachParam> {
    public MachParamAdapter(Context context, List<MachParam> mDatas) {
        super(context, R.layout.item_mach_param, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, MachParam item) {
        helper.setText(R.id.tv, item.getPname());
        ListView listView = helper.getView(R.id.listView);
        // A new inner adapter is built on every bind of the outer row.
        listView.setAdapter(new CommonAdapter<MachParam.ParamInfo>(mContext, R.layout.item_mach_paraminfo, item.getParm()) {
            @Override
            public void convert(ViewHolder helper, MachParam.ParamInfo item) {
                // replaceAll takes a regex, so the caret is escaped to match the literal text
                // "m^2" or "m^3". For example, "5m^3" becomes "5" followed by the lifang string,
                // and the value is rewritten the same way.
                String name = item.getName().replaceAll("m\\^2", mContext.getString(R.string.pingfang)).replaceAll("m\\^3", mContext.getString(R.string.lifang));
                String value = item.getValue().replaceAll("m\\^2", mContext.getString(R.string.pingfang)).replaceAll("m\\^3", mContext.getString(R.string.lifang));
                helper.setText(R.id.tv_name, name);
                helper.setText(R.id.tv_value, value);
            }
        });
    }
}
