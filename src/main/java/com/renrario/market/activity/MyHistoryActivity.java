/*
 * Shows the locally stored browsing history of machine goods for one machine type, which the
 * caller passes as the "machType" extra. If the extra is missing, the type defaults to
 * MACHTYPE_ALL. The list is read once from DataProvider when the screen is built and is not
 * refreshed later. Tapping a row opens its detail screen.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.MachGoodsAdapter;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览历史
 */
public class MyHistoryActivity extends BaseActivity{

	private ListView listView;
	private View nodata;
	private MachGoodsAdapter adapter;
	
	private int machType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_history);
		// startIntent writes this extra under the same key.
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_ALL);
		this.initView();
	}

	private void initView(){
		nodata = this.findViewById(R.id.nodata);
		listView = (ListView)this.findViewById(R.id.listView);
		adapter = new MachGoodsAdapter(mContext, new ArrayList<MachGoods>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's MachGoods for the tapped row, which is
				// passed on to the detail screen.
				MachDetailActivity.startIntent(mContext, (MachGoods) parent.getItemAtPosition(position));
			}
		});
		List<MachGoods> list = DataProvider.getHistoryByType(machType);
		adapter.addList(list);
		// A null or empty history hides the list and shows the nodata view instead; otherwise the
		// list is shown.
		if(list == null || list.size() == 0){
			listView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
		}
	}
	
	public static void startIntent(Context context,int machType){
		Intent it = new Intent(context, MyHistoryActivity.class);
		it.putExtra("machType", machType);
		context.startActivity(it);
	}
	
}
