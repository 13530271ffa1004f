/*
 * Two ListViews share one click handler and are told apart by which list fired. A left click
 * highlights the category through adapter1.setIndex and reloads adapter2 with that category's
 * types. It reports a choice only when that list is empty, clearing the stored type first; a right
 * click stores the chosen type and reports. Both adapters must be set before the first click,
 * because the handler uses both. parent and position belong to whichever list was tapped, so the
 * listener has to check parent to read position.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrario.market.R;
import com.renrario.market.adapter.PopupCategoryAdapter;
import com.renrario.market.adapter.PopupTypeAdapter;
import com.renrario.market.entity.MachCategory;

/**
 * 类别-机型两级弹窗：左边点类别显示其机型；点"全部"（没有机型）直接选中该项；右边点机型即选中。
 */
public class CategoryTypePopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView1;
    private ListView listView2;
    private PopupCategoryAdapter adapter1;
    private PopupTypeAdapter adapter2;

    public CategoryTypePopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_double_list_popup, null);
        listView1 = (ListView) view.findViewById(R.id.listView1);
        listView2 = (ListView) view.findViewById(R.id.listView2);
        listView1.setOnItemClickListener(this);
        listView2.setOnItemClickListener(this);
        setContentView(view);
    }

    public void setAdapter1(PopupCategoryAdapter adapter) {
        this.adapter1 = adapter;
        listView1.setAdapter(adapter);
    }

    public void setAdapter2(PopupTypeAdapter adapter) {
        this.adapter2 = adapter;
        listView2.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView1) {
            adapter1.setIndex(position);
            MachCategory category = adapter1.getItem(position);
            // Reloaded even for an empty category, so the right list is cleared instead of still
            // showing the previous category's types.
            adapter2.notifyData(category.getTypes());
            if (category.getTypes().isEmpty()) {
                // Clearing the stored type means a type picked earlier is not carried over into
                // the choice of a category that has none.
                adapter2.setCurrentMachType(null);
                onPopupItemClick(parent, view, position, id);
            }
        } else {
            // The type is stored before reporting, so the listener can read it from adapter2; the
            // selected category is still adapter1's highlighted row.
            adapter2.setCurrentMachType(adapter2.getItem(position));
            onPopupItemClick(parent, view, position, id);
        }
    }
}
