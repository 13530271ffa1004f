/*
 * Lists the user's own published service posts, page by page. The first page is requested from
 * initView, and each pull from the bottom requests the page stored in page. A successful non-null
 * reply appends its items and moves page forward. A reply with fewer than 10 items turns pulling
 * off. A PublishServiceEvent starts again from page 1. Tapping a post opens the detail screen that
 * matches its server_type.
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
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.activity.serviceactivity.MaintainDetailActivity;
import com.renrario.market.activity.serviceactivity.OutRentDetailActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiDetailActivity;
import com.renrario.market.activity.serviceactivity.RentNeedDetailActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineDetailActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinDetailActivity;
import com.renrario.market.adapter.MyServerAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.PublishServiceEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MyPublishActivity extends BaseActivity implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{

	private PullToRefreshListView listView;
	private MyServerAdapter adapter;
	/**
	 * Holds the number of the next page to request, not the last page loaded.
	 */
	private int page = 1;
	private View nodata;
	
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		// Runs before any parsing, so the refresh spinner stops whether the request succeeded or
		// failed.
		listView.onRefreshComplete();
		// Read before page is advanced, so the empty check below looks at the page that was just
		// answered.
		boolean firstPage = page == 1;
		JsonResult<List<ServerImpl>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<ServerImpl>>>(){}.getType());
		if(!result.isSuccess()){
			ToastUtils.show(mContext, result.getMsg());
		}else{
			List<ServerImpl> list = result.getResult();
			// A page with fewer than 10 items is taken as the last one. For example, 7 items turn
			// pulling off, while exactly 10 leave it on, so the next pull asks for the following
			// page.
			if(list == null || list.size() < 10){
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			if(list != null){
				adapter.addList(list);
				page++;
			}
		}
		// Only an empty or missing first page swaps in the nodata view. Empty later pages keep the
		// list visible with the items already loaded.
		if(firstPage && (result.getResult() == null || result.getResult().size() == 0)){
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
		setContentView(R.layout.activity_my_publish);
		this.initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView(){
		nodata = this.findViewById(R.id.nodata);
		listView = (PullToRefreshListView)this.findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		// PULL_FROM_END means only pulling up at the end of the list triggers onRefresh to load
		// more.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		adapter = new MyServerAdapter(this, new ArrayList<ServerImpl>());
		listView.setAdapter(adapter);
		RequestFactory.getMyPublish(this, callback, page);
		EventBus.getDefault().register(this);
	}
	
	public static void startIntent(Context context){
		Intent it = new Intent(context, MyPublishActivity.class);
		context.startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ServerImpl server = (ServerImpl)parent.getItemAtPosition(position);
		// Types 1 to 6 each open their own detail screen; any other type does nothing when tapped.
		switch (server.getServer_type()) {
		case 1:
			RentNeedDetailActivity.startIntent(mContext, server);
			break;
		case 2:
			OutRentDetailActivity.startIntent(mContext, server);
			break;
		case 3:
			UsedMachineDetailActivity.startIntent(mContext, server);		
			break;
		case 4:
			QiuzhiDetailActivity.startIntent(mContext, server);			
			break;
		case 5:
			ZhaoPinDetailActivity.startIntent(mContext, server);
			break;
		case 6:
			MaintainDetailActivity.startIntent(mContext, server);
			break;
		default:break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points past the last loaded page, so this call fetches the next one without
		// changing page here.
		RequestFactory.getMyPublish(this, callback, page);
	}

	public void onEventMainThread(BaseEvent event) {
		if (event instanceof PublishServiceEvent) {
			// The adapter is cleared before the new request so page 1 does not append to the old
			// items, and pulling for more pages is on again.
			page = 1;
			adapter.clearAll();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			RequestFactory.getMyPublish(this, callback, page);
		}
	}
	
}
