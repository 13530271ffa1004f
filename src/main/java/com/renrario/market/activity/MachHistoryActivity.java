/*
 * Lists the machines stored in the viewing history for one machine type and opens the detail page
 * for a tapped row. The list is read once from DataProvider when the screen opens. The type comes
 * from the intent and defaults to MACHTYPE_ALL.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrario.market.BaseGestureActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.MachGoodsAdapter;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;

public class MachHistoryActivity extends BaseGestureActivity implements AdapterView.OnItemClickListener{

	private ListView listView;
	private MachGoodsAdapter adapter;
	private int machType;
	private View nodata;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mach_history);
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_ALL);
		initView();
	}
	private void initView() {
		nodata = findViewById(R.id.nodata);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		// The activity itself is the touch listener for the list.
		listView.setOnTouchListener(this);
		adapter = new MachGoodsAdapter(mContext,new ArrayList<MachGoods>());
		listView.setAdapter(adapter);
		// A null or empty history hides the list and shows the nodata view instead.
		List<MachGoods> list = DataProvider.getHistoryByType(machType);
		adapter.addList(list);
		if(list==null||list.size()==0){
			listView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
		}
	}
	public static void startIntent(Context context,int machType){
		Intent it = new Intent(context,MachHistoryActivity.class);
		it.putExtra("machType", machType);
		context.startActivity(it);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are MachGoods, passed straight to MachDetailActivity.
		MachGoods goods = (MachGoods) parent.getItemAtPosition(position);
		MachDetailActivity.startIntent(mContext, goods);
	}
}
