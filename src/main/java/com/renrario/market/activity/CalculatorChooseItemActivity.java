/*
 * Lists one of two string-array resources, chosen by the intent's type, and reports the tapped row
 * as an event before closing. The receiver tells the two lists apart by the type it gets back.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.ChooseItemAdapter;
import com.renrario.market.event.ChooseItemEvent;
import com.ypy.eventbus.EventBus;

/**
 * Picker for the loan calculator: type 1 lists the down-payment ratios, type 2 the loan years.
 * The picked position goes back to MachCalculatorActivity as a ChooseItemEvent.
 */
public class CalculatorChooseItemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_choose_item);
        // A missing extra falls back to 1, and any value other than 1 shows the year list.
        type = getIntent().getIntExtra("type", 1);

        TextView tvTitle = (TextView) findViewById(R.id.activity_title);
        ListView listView = (ListView) findViewById(R.id.listView);
        if (type == 1) {
            tvTitle.setText(R.string.choose_shoufu_bili);
            listView.setAdapter(new ChooseItemAdapter(mContext, getResources().getStringArray(R.array.shoufu_bili)));
        } else {
            tvTitle.setText(R.string.choose_daikuan_year);
            listView.setAdapter(new ChooseItemAdapter(mContext, getResources().getStringArray(R.array.daikuan_year)));
        }
        listView.setOnItemClickListener(this);
    }

    /**
     * Pass 1 for the ratio list; any other value opens the year list.
     */
    public static void startIntent(Context context, int type) {
        Intent it = new Intent(context, CalculatorChooseItemActivity.class);
        it.putExtra("type", type);
        context.startActivity(it);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the index into the string array shown, so the third row sends 2. The event
        // also carries type, so one subscriber can handle both pickers.
        EventBus.getDefault().post(new ChooseItemEvent(type, position));
        finish();
    }
}
