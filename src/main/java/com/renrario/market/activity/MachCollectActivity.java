/*
 * Lists the user's collected machines of one machine type page by page and lets them be deleted in
 * bulk. Pages come from getHistory with the current page number; pulling at the list end asks for
 * the next one, and onHttpResponse appends results and advances the page. Tapping edit shows
 * checkboxes, a select-all control and a delete button whose count is refreshed whenever a
 * SelectCollectItemEvent is posted. Deletion goes to the server, and the adapter drops the
 * selected rows only after the server reports success; tapping a row opens its detail page.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.BaseGestureActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.CollectAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.SelectCollectItemEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 机器收藏页面
 */
public class MachCollectActivity extends BaseGestureActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

	private PullToRefreshListView listView;
	private TextView tvEdit;
	private TextView tvAll;
	private int machType;

	private Button btnDel;
	private CollectAdapter adapter;
	private View nodata;

	/**
	 * Next page to request, starting at 1; it advances only when a response carries a list, so
	 * after a failed response the next pull asks for the same page again.
	 */
	private int page = 1;

	@Override
	protected void onHttpResponse(int what, String data) {
		super.onHttpResponse(what, data);
		// Runs for both request types so the pull indicator always stops.
		listView.onRefreshComplete();
		switch (what) {
			case RequestFactory.TASK_GET_HISTORY:
				// Read before page is advanced below, so the empty check refers to the page just
				// answered.
				boolean firstPage = page == 1;
				JsonResult<List<MachGoods>> historyJson = JsonResult.parse(data,
						new TypeToken<JsonResult<List<MachGoods>>>() {
						}.getType());
				if (!historyJson.isSuccess()) {
					ToastUtils.show(mContext, historyJson.getMsg());
				} else {
					List<MachGoods> historys = historyJson.getResult();
					// A missing list or fewer than 10 items turns pulling off, so no further page
					// is requested.
					if (historys == null || historys.size() < 10) {
						listView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					if (historys != null) {
						adapter.addList(historys);
						page++;
					}
				}
				// A missing or empty first page swaps the list for the no-data view; the edit
				// control is shown only while the list is visible.
				if (firstPage
						&& (historyJson.getResult() == null || historyJson.getResult().size() == 0)) {
					listView.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				} else {
					listView.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					tvEdit.setVisibility(View.VISIBLE);
				}
				break;
			case RequestFactory.TASK_COLLECT:
				JsonResult<String> del = JsonResult.parse(data,
						new TypeToken<JsonResult<String>>() {
						}.getType());
				if (del.isSuccess()) {
					// Rows leave the list only after the server confirms; on failure the selection
					// stays as it is.
					adapter.removeSelectItems();
				} else {
					ToastUtils.show(mContext, del.getMsg());
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mach_collect);

		// Falls back to MachTypeActivity.MACHTYPE_ALL when the caller passes no type.
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_ALL);
		initView();
	}

	private void initView() {
		nodata = findViewById(R.id.nodata);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getRefreshableView().setOnTouchListener(this);

		tvEdit = (TextView) findViewById(R.id.edit);

		tvAll = (TextView) findViewById(R.id.all);
		btnDel = (Button) findViewById(R.id.btn_del);
		btnDel.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		tvAll.setOnClickListener(this);

		adapter = new CollectAdapter(mContext, new ArrayList<MachGoods>());
		listView.setAdapter(adapter);

		// First request, with page still 1; later pages come through onRefresh.
		RequestFactory.getHistory(MachCollectActivity.this, callback, machType, page);

		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	public static void startIntent(Context context, int machType) {
		Intent it = new Intent(context, MachCollectActivity.class);
		it.putExtra("machType", machType);
		context.startActivity(it);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MachGoods machine = (MachGoods) parent.getItemAtPosition(position);
		MachDetailActivity.startIntent(mContext, machine);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		RequestFactory.getHistory(MachCollectActivity.this, callback, machType, page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.edit:
				tvEdit.setVisibility(View.GONE);
				tvAll.setVisibility(View.VISIBLE);
				btnDel.setVisibility(View.VISIBLE);
				// Entering edit mode resets the delete label to a count of 0.
				btnDel.setText(getString(R.string.delete_count, 0));
				adapter.showBox(true);
				break;
			case R.id.all:
				// 全选、反选
				adapter.checkedAll();
				// This activity is registered, so the post reaches onEventMainThread and updates
				// the delete count after the toggle.
				EventBus.getDefault().post(new SelectCollectItemEvent());
				break;
			case R.id.btn_del:
				// 删除选中项
				if (adapter.getSelectItems().size() == 0) {
					ToastUtils.show(mContext, "请选择删除项");
					return;
				}

				RequestFactory.delCollect(MachCollectActivity.this, callback, machType,
						adapter.getSelectItems());
				break;
		}
	}

	public void onEventMainThread(BaseEvent event) {
		if (event instanceof SelectCollectItemEvent) {
			// The label always shows the adapter's current selection size.
			btnDel.setText(getString(R.string.delete_count, adapter.getSelectItems().size()));
		}
	}
}
