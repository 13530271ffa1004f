/*
 * Shows NecessaryMoney entries, one item_necessary_money row each, with the name and the money
 * value turned into text by concatenating it with an empty string.
 */
package com.renrario.market.adapter;

import android.content.Context;

import com.renrario.market.R;
import com.renrario.market.entity.NecessaryMoney;

import java.util.List;

/**
 * 买二手机-所需费用
 *
 */
public class NecessaryMoneyAdapter extends CommonAdapter<NecessaryMoney> {

    public NecessaryMoneyAdapter(Context context, List<NecessaryMoney> mDatas) {
        super(context, R.layout.item_necessary_money, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, NecessaryMoney item) {
        helper.setText(R.id.tv_name, item.getName());
        helper.setText(R.id.tv_money, item.getMoney() + "");
    }
}
