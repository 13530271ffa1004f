/*
 * Both lists share one click handler and are told apart by which list fired. A province click
 * highlights the province and loads its cities into the right list; only a province with no cities
 * clears the stored city and reports at once. A city click stores that city and reports. Both
 * adapters must be set before any click, and the listener gets the tapped list as parent, so it
 * must check which list it came from.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrario.market.R;
import com.renrario.market.adapter.PopupCityAdapter;
import com.renrario.market.adapter.PopupProvinceAdapter;
import com.renrario.market.entity.Province;

/**
 * 省-市两级弹窗：左边点省份显示其城市；点"全部"（没有城市）直接选中该项；右边点城市即选中。
 */
public class ProvinceCityPopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView1;
    private ListView listView2;
    private PopupProvinceAdapter adapter1;
    private PopupCityAdapter adapter2;

    public ProvinceCityPopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_double_list_popup, null);
        listView1 = (ListView) view.findViewById(R.id.listView1);
        listView2 = (ListView) view.findViewById(R.id.listView2);
        listView1.setOnItemClickListener(this);
        listView2.setOnItemClickListener(this);
        setContentView(view);
    }

    public void setAdapter1(PopupProvinceAdapter adapter) {
        this.adapter1 = adapter;
        listView1.setAdapter(adapter);
    }

    public void setAdapter2(PopupCityAdapter adapter) {
        this.adapter2 = adapter;
        listView2.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView1) {
            adapter1.setIndex(position);
            Province province = adapter1.getItem(position);
            // The city list is refilled even when it is empty, so the previous province's cities
            // do not stay visible.
            adapter2.notifyData(province.getCitys());
            if (province.getCitys().isEmpty()) {
                // Clears any city picked earlier, so the report stands for the whole province
                // rather than a leftover city.
                adapter2.setCurrentCity(null);
                onPopupItemClick(parent, view, position, id);
            }
        } else {
            // Stored before reporting, so the listener can read the chosen city from adapter2.
            adapter2.setCurrentCity(adapter2.getItem(position));
            onPopupItemClick(parent, view, position, id);
        }
    }
}
