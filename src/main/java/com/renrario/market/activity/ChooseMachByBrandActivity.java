/*
 * Shows a paged, keyword-searchable list of machines of the brand passed in the launch intent, and
 * acts on a tapped machine according to isCompareFrom. In browse mode a tap opens the machine
 * detail; in either compare mode it posts an AddCompareEvent carrying the machine and closes,
 * handing it to whatever listens for that event. initView requests page 1, pulls from the end
 * request the current page with the same keyword, and a search resets page and the list.
 * onHttpResponse counts down loading and appends only the newest reply.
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
import com.renrario.market.entity.MachBrand;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.event.AddCompareEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：挖机列表展示页面
 */
public class ChooseMachByBrandActivity extends BaseGestureActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private int isCompareFrom = 0;
	private PullToRefreshListView listView;
	private MachGoodsAdapter adapter;
	private TextView tvSearch;
	private EditText edit;
	private String keyword;
	private View nodata;
	private TextView tvPath;
	private MachBrand brand;

	private int page = 1; //当前搜索的页码
	// List pages asked for and not answered yet: only the newest one's reply counts.
	private int loading;
	private int machType; //机器属性值

	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		// The pull animation ends for each reply, including stale ones that the next check drops.
		listView.onRefreshComplete();
		// A newer request is still out, so this reply is for an earlier filter or keyword.
		if (--loading > 0) {
			return;
		}
		JsonResult<List<MachGoods>> result = JsonResult.parse(response,
				new TypeToken<JsonResult<List<MachGoods>>>() {}.getType());
		if (!result.isSuccess()) {
			ToastUtils.show(mContext, result.getMsg());
		} else {
			List<MachGoods> list = result.getResult();
			// Fewer than 10 items marks the last page: with 4 items, pulling is disabled, the 4
			// are appended, and page moves from 1 to 2, which keeps the list visible.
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
		// page is still 1 only when no page has delivered items since the last search, so the
		// empty view appears just for an empty first page.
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
		// The brand extra must be in the launch intent, as put by startIntent. A missing machType
		// falls back to MACHTYPE_DIGGER, and a missing isCompareFrom falls back to 0, the browse
		// mode.
		brand = (MachBrand) getIntent().getExtras().get("brand");
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_DIGGER);
		//此类跳转过来的路径可以是直接“查看挖机产品”，也可以是添加比对挖机跳转，isCompareFrom用于区别
		isCompareFrom = getIntent().getIntExtra("isCompareFrom", 0);
		initView();
	}

	private void initView() {
		nodata = findViewById(R.id.nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// Routes touches on the inner list to this activity's touch handling from
		// BaseGestureActivity.
		listView.getRefreshableView().setOnTouchListener(this);
		edit = (EditText) findViewById(R.id.input);
		tvSearch = (TextView) findViewById(R.id.search);
		tvPath = (TextView) findViewById(R.id.path);
		tvPath.setText(brand.getBrand_name());
		tvSearch.setOnClickListener(this);
		adapter = new MachGoodsAdapter(this, new ArrayList<MachGoods>());
		listView.setAdapter(adapter);
		// keyword is null on this first request; later searches send the trimmed input.
		loading++;
		RequestFactory.searchProductByBrand(this, callback, machType, brand.getId(), keyword, page);
	}

	/**
	 * 
	 * @param mContext
	 * @param brand 品牌
	 * @param machType 机器属性
	 */
	public static void startIntent(Context mContext, MachBrand brand, int machType, int isCompareFrom) {
		// isCompareFrom selects the tap behaviour in onItemClick: 1 and 2 post an AddCompareEvent
		// and close, and any other value opens the detail screen.
		Intent it = new Intent(mContext, ChooseMachByBrandActivity.class);
		it.putExtra("brand", brand);
		it.putExtra("machType", machType);
		it.putExtra("isCompareFrom", isCompareFrom);
		mContext.startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
		MachGoods goods = (MachGoods) adapterView.getItemAtPosition(postion);
		// Values 1 and 2 take the same path here; any other value, including the default 0, opens
		// the detail screen.
		switch (isCompareFrom) {
		case 1:
			EventBus.getDefault().post(new AddCompareEvent(goods));
			finish();
			break;
		case 2:
			EventBus.getDefault().post(new AddCompareEvent(goods));
			finish();
			break;
		default:
			MachDetailActivity.startIntent(mContext, goods);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.search:
			keyword = edit.getText().toString().trim();
			page = 1;
			// Resetting page and clearing the adapter before the request makes the reply fill an
			// empty list; pulling is enabled again in case a short page had turned it off.
			adapter.clearAll(); //清空数据
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			loading++;
			RequestFactory.searchProductByBrand(this, callback, machType, brand.getId(), keyword, page);
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points past the last appended page, so this fetches the next one with the
		// current keyword.
		loading++;
		RequestFactory.searchProductByBrand(this, callback, machType, brand.getId(), keyword, page);
	}
}
