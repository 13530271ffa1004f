/*
 * Displays a fee list handed over in the intent, reusing the picker's title-and-list layout with
 * its own title.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.NecessaryMoneyAdapter;
import com.renrario.market.entity.NecessaryMoney;

import java.util.ArrayList;

/**
 * 必要花费: the fee list computed by MachCalculatorActivity. It shares the list layout of
 * CalculatorChooseItemActivity.
 */
public class CalculatorNecessaryMoneyActivity extends BaseActivity {

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator_choose_item);

        ((TextView) findViewById(R.id.activity_title)).setText(R.string.necessary_money);
        // The list travels as a Serializable extra, so its generic type is lost and the cast is
        // unchecked; starting the screen without startIntent leaves it null.
        ArrayList<NecessaryMoney> list = (ArrayList<NecessaryMoney>) getIntent().getSerializableExtra("list");
        ((ListView) findViewById(R.id.listView)).setAdapter(new NecessaryMoneyAdapter(mContext, list));
    }

    public static void startIntent(Context context, ArrayList<NecessaryMoney> list) {
        Intent it = new Intent(context, CalculatorNecessaryMoneyActivity.class);
        // ArrayList is Serializable, so this call picks the Serializable overload of putExtra.
        it.putExtra("list", list);
        context.startActivity(it);
    }
}
