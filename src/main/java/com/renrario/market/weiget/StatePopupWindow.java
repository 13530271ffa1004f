/*
 * Popup holding one list, where a tap first becomes the adapter's current state and is then passed
 * on through onPopupItemClick. The adapter given to setAdapter2 is both shown by the list and
 * updated on each tap.
 */
package com.renrario.market.weiget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrario.market.R;
import com.renrario.market.adapter.PopupStateAdapter;

/**
 * 状态弹窗：单列表，点一项即选中（id 为 "-1" 的是"全部"）。
 */
public class StatePopupWindow extends BasePopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    private PopupStateAdapter adapter2;

    public StatePopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.view_state_list_popup, null);
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        setContentView(view);
    }

    /**
     * Must be called before the first tap, since onItemClick reads adapter2.
     */
    public void setAdapter2(PopupStateAdapter adapter) {
        this.adapter2 = adapter;
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The state is set before the tap is passed on, so a listener in onPopupItemClick already
        // sees the new current state.
        adapter2.setCurrentState(adapter2.getItem(position));
        onPopupItemClick(parent, view, position, id);
    }
}
