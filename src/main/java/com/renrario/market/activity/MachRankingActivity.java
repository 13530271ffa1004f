/*
 * Shows a paged ranking of machines for one type. Page 1 loads on open, and each further page
 * loads when the user pulls from the bottom of the list. Replies arrive in onHttpResponse, which
 * appends items, advances the page and switches between the list and the nodata view. A tapped row
 * opens MachDetailActivity.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.BaseGestureActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.MachGoodsAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MachRankingActivity extends BaseGestureActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{

	private PullToRefreshListView listView;
	private MachGoodsAdapter adapter;
	private int machType;
	private View nodata;
	/**
	 * Next page to request, starting at 1.
	 */
	private int page=1;
	
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		// Stops the pull spinner for every reply, successful or not.
		listView.onRefreshComplete();
		JsonResult<List<MachGoods>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<MachGoods>>>() {}.getType());
		if(!result.isSuccess()){
			ToastUtils.show(mContext, result.getMsg());
		}else {
			List<MachGoods> list = result.getResult();
			// A page of fewer than 10 items counts as the last one and disables pull loading; a
			// page of 10 or more keeps it on for the next page.
			if(list==null||list.size()<10){
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			if(list!=null&&list.size()>0){
				adapter.addList(list);
				// Advances only when items came back, so the next pull asks for the same page
				// again after a failure or an empty page.
				page++;
			}
		}
		// The nodata view shows only when the first page failed or came back empty; after any page
		// loads, page is past 1 and the list stays shown.
		if(page==1&&(result.getResult()==null||result.getResult().size()==0)){
			listView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mach_ranking);
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_ALL);
		initView();
	}
	private void initView() {
		nodata = findViewById(R.id.nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnItemClickListener(this);
		// The listener is set on the ListView inside the pull-to-refresh wrapper, so the activity
		// gets touches on the rows themselves.
		listView.getRefreshableView().setOnTouchListener(this);
		adapter = new MachGoodsAdapter(mContext,new ArrayList<MachGoods>());
		listView.setAdapter(adapter);
		RequestFactory.getGoodsRanking(this, callback, machType, page);
	}
	public static void startIntent(Context context,int machType){
		Intent it = new Intent(context,MachRankingActivity.class);
		it.putExtra("machType", machType);
		context.startActivity(it);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final MachGoods goods = (MachGoods) parent.getItemAtPosition(position);
		MachDetailActivity.startIntent(mContext, goods);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Each pull sends the current page number; only onHttpResponse moves page forward.
		RequestFactory.getGoodsRanking(this, callback, machType, page);
	}
}
