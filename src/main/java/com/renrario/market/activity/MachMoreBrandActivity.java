/*
 * Lists machine brands of one type page by page, with a keyword search and pull-up loading of
 * further pages. Every request goes through RequestFactory.searchMoreBrands with the current type,
 * keyword and page. Replies arrive in onHttpResponse, which counts down loading, so only the
 * latest request's reply is used. Tapping a brand opens ChooseMachByBrandActivity with the type
 * and the isCompareFrom flag and closes this screen.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.BaseGestureActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.MachBrandListAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachBrand;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MachMoreBrandActivity extends BaseGestureActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener<ListView>{

	private PullToRefreshListView listView;
	private MachBrandListAdapter adapter;
	private int machType;
	private EditText edit;
	private TextView btnSearch;
	private String keyword;
	/**
	 * Next page to ask for, starting at 1; a new search resets it.
	 */
	private int page=1;
	// List pages asked for and not answered yet: only the newest one's reply counts.
	private int loading;
	private View nodata;
	/**
	 * Passed on unchanged to ChooseMachByBrandActivity; 0 when the caller gave none.
	 */
	private int isCompareFrom = 0;
	
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		// Ends the pull spinner for every reply, including one that is then ignored.
		listView.onRefreshComplete();
		// A newer request is still out, so this reply is for an earlier filter or keyword.
		if(--loading>0){
			return;
		}
		JsonResult<List<MachBrand>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<MachBrand>>>() {}.getType());
		if(!result.isSuccess()){
			ToastUtils.show(mContext, result.getMsg());
		}else {
			List<MachBrand> list = result.getResult();
			// Fewer than 10 brands counts as the last page and turns off pull loading. A first
			// page of 7 disables it; a full page of 10 keeps it on, and the next pull asks for
			// page 2.
			if(list==null||list.size()<10){
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			if(list!=null&&list.size()>0){
				adapter.addList(list);
				// page advances only when brands came back, so a failed or empty response retries
				// the same page on the next pull.
				page++;
			}
		}
		// The empty view shows only when the first page came back with nothing; once any page has
		// loaded, page is above 1 and the list stays visible.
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
		setContentView(R.layout.activity_mach_more_brand);
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_DIGGER);
		isCompareFrom = getIntent().getIntExtra("isCompareFrom", 0);
		initView();
	}
	private void initView() {
		nodata = findViewById(R.id.nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		edit = (EditText) findViewById(R.id.input);
		btnSearch = (TextView) findViewById(R.id.search);
		btnSearch.setOnClickListener(this);
		adapter = new MachBrandListAdapter(mContext,new ArrayList<MachBrand>());
		listView.setAdapter(adapter);
		// The first load starts with a null keyword and page 1.
		loading++;
		RequestFactory.searchMoreBrands(this, callback, machType,keyword, page);
	}
	public static void startIntent(Context context,int machType){
		Intent it = new Intent(context,MachMoreBrandActivity.class);
		it.putExtra("machType", machType);
		context.startActivity(it);
	}
	public static void startIntent(Context context,int machType,int isFrom){
		Intent it = new Intent(context,MachMoreBrandActivity.class);
		it.putExtra("machType", machType);
		it.putExtra("isCompareFrom", isFrom);
		context.startActivity(it);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.search:
			// A new search starts again at page 1 and turns pull loading back on, since the last
			// keyword may have turned it off. The old rows are cleared so that the new results are
			// not appended to them.
			page = 1;
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			keyword = edit.getText().toString().trim();
			loading++;
			RequestFactory.searchMoreBrands(this, callback, machType,keyword, page);
			adapter.clearAll();
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MachBrand brand = (MachBrand) parent.getItemAtPosition(position);
		ChooseMachByBrandActivity.startIntent(mContext, brand,machType,isCompareFrom);
		// Because this screen closes here, going back from the chosen brand skips this list.
		finish();
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loading++;
		RequestFactory.searchMoreBrands(this, callback, machType,keyword, page);
	}
}
