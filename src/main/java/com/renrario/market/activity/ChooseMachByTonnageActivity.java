/*
 * Shows a paged, keyword-searchable list of machines for the tonnage class passed in the launch
 * intent as a MachSeries, and opens the detail screen of a tapped machine. initView requests page
 * 1, and each pull from the end requests the current page with the same keyword. A search clears
 * the list and starts again at page 1. onHttpResponse counts down loading for each reply and
 * passes only the newest one to the base class and the adapter.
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
import com.renrario.market.adapter.MachGoodsAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.MachSeries;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：挖机列表展示页面
 */
public class ChooseMachByTonnageActivity extends BaseGestureActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView listView;
	private MachGoodsAdapter adapter;
	private TextView tvSearch;
	private EditText edit;
	private String keyword;
	private View nodata;
	private TextView tvPath;
	private MachSeries tonnage;

	private int page = 1; //当前搜索的页码
	// List pages asked for and not answered yet: only the newest one's reply counts.
	private int loading;
	private int machType; //机器属性值

	protected void onHttpResponse(int what, String response) {
		// The pull animation ends for every reply. Unlike the brand and series screens,
		// super.onHttpResponse runs only after the stale check, so a dropped reply also skips the
		// base handling.
		listView.onRefreshComplete();
		// A newer request is still out, so this reply is for an earlier filter or keyword.
		if (--loading > 0) {
			return;
		}
		super.onHttpResponse(what, response);
		JsonResult<List<MachGoods>> result = JsonResult.parse(response,
				new TypeToken<JsonResult<List<MachGoods>>>() {}.getType());
		if (!result.isSuccess()) {
			ToastUtils.show(mContext, result.getMsg());
		} else {
			List<MachGoods> list = result.getResult();
			// A page of fewer than 10 items is taken as the last. With 10 items, pulling stays on
			// and page moves to 2; with 3 items, pulling turns off after they are appended.
			if (list == null || list.size() < 10) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			if (list != null && list.size() > 0) {
				adapter.addList(list);
				// The page number only advances when items arrived, so a null or empty result
				// retries the same page.
				page++;
			}
		}
		// The empty view shows only while page is still 1, meaning no page has brought items since
		// the last search.
		if (page == 1 && (result.getResult() == null || result.getResult().size() == 0)) {
			listView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);

		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_mach);
		// The tonnage extra must be in the launch intent, as put by startIntent; machType falls
		// back to MACHTYPE_DIGGER.
		tonnage = (MachSeries) getIntent().getExtras().get("tonnage");
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_DIGGER);
		initView();
	}

	private void initView() {
		nodata = findViewById(R.id.nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Touches on the inner list go to this activity's touch handling from BaseGestureActivity.
		listView.getRefreshableView().setOnTouchListener(this);
		edit = (EditText) findViewById(R.id.input);
		tvSearch = (TextView) findViewById(R.id.search);
		tvPath = (TextView) findViewById(R.id.path);
		tvPath.setText(tonnage.getName());
		tvSearch.setOnClickListener(this);
		adapter = new MachGoodsAdapter(this, new ArrayList<MachGoods>());
		listView.setAdapter(adapter);
		// keyword is null on this first request; a later search sets it to the trimmed input.
		loading++;
		RequestFactory.searchProductByTonnage(this, callback, machType, tonnage.getId(), keyword, page);
	}

	/**
	 * 
	 * @param mContext
	 * @param tonnage 吨位
	 * @param machType 机器属性
	 */
	public static void startIntent(Context mContext, MachSeries tonnage, int machType) {
		Intent it = new Intent(mContext, ChooseMachByTonnageActivity.class);
		it.putExtra("tonnage", tonnage);
		it.putExtra("machType", machType);
		mContext.startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
		MachGoods goods = (MachGoods) adapterView.getItemAtPosition(postion);
		// Every tap opens the detail screen; this list has no compare mode.
		MachDetailActivity.startIntent(mContext, goods);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:
			keyword = edit.getText().toString().trim();
			page = 1;
			// Clearing the adapter and resetting page before the request lets the reply fill an
			// empty list; pulling is switched back on in case a short page disabled it.
			adapter.clearAll(); //清空数据
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			loading++;
			RequestFactory.searchProductByTonnage(this, callback, machType, tonnage.getId(), keyword, page);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points past the last appended page, so this asks for the next one with the
		// current keyword.
		loading++;
		RequestFactory.searchProductByTonnage(this, callback, machType, tonnage.getId(), keyword, page);
	}
}
