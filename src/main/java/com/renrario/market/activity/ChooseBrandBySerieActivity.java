/*
 * Shows a paged, keyword-searchable list of machine brands in the series passed in the launch
 * intent, and opens the machine list of a tapped brand. initView asks for page 1. Each pull from
 * the end asks for the current page with the same keyword. A search tap clears the list, resets
 * page to 1 and asks again. Every request goes out with callback, and onHttpResponse counts down
 * loading for each reply, appending only the newest reply's items.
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
import com.renrario.market.entity.MachSeries;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：选择品牌，相关属性搜索页面
 */
public class ChooseBrandBySerieActivity extends BaseGestureActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView listView;
	private MachBrandListAdapter adapter;
	private TextView tvSearch;
	private EditText edit;
	private String keyword;
	private View nodata;
	private TextView tvPath;
	private MachSeries series; //从上一级传递过来的品牌系列

	private int page = 1;
	// List pages asked for and not answered yet: only the newest one's reply counts.
	private int loading;
	private int machType; //机器属性值

	/**
	 * The pull animation ends for every reply, stale or not, before the stale check. A page of
	 * fewer than 10 items, or none, turns pulling off because no further page is expected. For
	 * example, with 7 items the items are appended, page goes from 1 to 2, and the list stays
	 * visible with no more pulls. The empty view shows only when page is still 1 and the result is
	 * null or empty, that is, when the first page brought nothing.
	 */
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		listView.onRefreshComplete();
		// A newer request is still out, so this reply is for an earlier filter or keyword.
		if (--loading > 0) {
			return;
		}
		// Two quick searches leave loading at 2: the first reply drops it to 1 and is ignored, and
		// the second drops it to 0 and is parsed here.
		JsonResult<List<MachBrand>> result = JsonResult.parse(response,
				new TypeToken<JsonResult<List<MachBrand>>>() {}.getType());
		if (!result.isSuccess()) {
			ToastUtils.show(mContext, result.getMsg());
		} else {
			List<MachBrand> list = result.getResult();
			if (list == null || list.size() < 10) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			if (list != null && list.size() > 0) {
				adapter.addList(list);
				// The page number only advances when items arrived, so after a null or empty result
				// the next pull asks for the same page again.
				page++;
			}
		}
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
		setContentView(R.layout.activity_choose_brand);
		// The launch intent must carry the series extra, as put by startIntent; machType falls
		// back to MACHTYPE_DIGGER when absent.
		series = (MachSeries) getIntent().getExtras().get("series");
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_DIGGER);
		initView();
	}

	private void initView() {
		nodata = findViewById(R.id.nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		edit = (EditText) findViewById(R.id.input);
		tvSearch = (TextView) findViewById(R.id.search);
		tvPath = (TextView) findViewById(R.id.path);
		tvPath.setText(series.getName());
		tvSearch.setOnClickListener(this);
		// Routes the inner list's touches to this activity, whose touch handling comes from
		// BaseGestureActivity since no onTouch is declared here.
		listView.getRefreshableView().setOnTouchListener(this);
		adapter = new MachBrandListAdapter(this, new ArrayList<MachBrand>());
		listView.setAdapter(adapter);
		// keyword is still null for this first request; a later search replaces it with the
		// trimmed input, which may be empty.
		loading++;
		RequestFactory.searchBrandsBySeries(this, callback, machType, series.getId(), keyword, page);
	}

	/**
	 * 
	 * @param mContext
	 * @param series 品牌系列
	 * @param machType 机器属性
	 */
	public static void startIntent(Context mContext, MachSeries series, int machType) {
		// The extra keys must match those read in onCreate.
		Intent it = new Intent(mContext, ChooseBrandBySerieActivity.class);
		it.putExtra("series", series);
		it.putExtra("machType", machType);
		mContext.startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
		MachBrand brand = (MachBrand) adapterView.getItemAtPosition(postion);
		// Passing 0 as isCompareFrom opens the machine list in browse mode, where a tap shows the
		// machine detail.
		ChooseMachByBrandActivity.startIntent(this, brand, machType, 0);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:
			keyword = edit.getText().toString().trim();
			page = 1;
			// Clearing the list and setting page to 1 before the request means the reply fills an
			// empty list and can bring up the empty view. Pulling is turned back on in case an
			// earlier short page disabled it.
			adapter.clearAll(); //清空数据
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			loading++;
			RequestFactory.searchBrandsBySeries(this, callback, machType, series.getId(), keyword, page);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points past the last page appended, so this asks for the next page with the
		// current keyword.
		loading++;
		RequestFactory.searchBrandsBySeries(this, callback, machType, series.getId(), keyword, page);
	}
}
