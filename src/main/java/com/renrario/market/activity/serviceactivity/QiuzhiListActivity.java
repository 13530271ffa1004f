/*
 * Shows job-seeking posts in a paged pull-to-refresh list filtered by city, machine type and
 * status. The first load, each filter pick and each publish event from QiuzhiEditActivity all set
 * page to 1, clear the adapter and request again. Pulling from the end asks for the next page with
 * the same filters. The loading counter lets only the last outstanding reply be applied, and page
 * advances only when a reply brings items. Tapping a row marks it clicked and opens the detail
 * screen; the publish tab opens the edit screen after a login check.
 */
package com.renrario.market.activity.serviceactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.PopupCategoryAdapter;
import com.renrario.market.adapter.PopupCityAdapter;
import com.renrario.market.adapter.PopupProvinceAdapter;
import com.renrario.market.adapter.PopupStateAdapter;
import com.renrario.market.adapter.PopupTypeAdapter;
import com.renrario.market.adapter.ServerImplPicAdapter;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachCategory;
import com.renrario.market.entity.MachType;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.entity.ServerStatus;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.PublishServiceEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.PopupHelper;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.weiget.BasePopupWindow;
import com.renrario.market.weiget.CategoryTypePopupWindow;
import com.renrario.market.weiget.ProvinceCityPopupWindow;
import com.renrario.market.weiget.StatePopupWindow;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * @category 求职列表
 */
public class QiuzhiListActivity extends BaseActivity implements View.OnClickListener, BasePopupWindow.OnPopupItemClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Server kind sent with every list request and used to load the status options; same value as
	 * QiuzhiEditActivity.SERVER_QIUZHI.
	 */
	public static final int SERVER_QIUZHI = 4;

	/**
	 * Current filters passed to every list request; each starts null and is set back to null by a
	 * province pick, a category pick or a status with id "-1".
	 */
	private City city;

	private MachType machType;

	ProvinceCityPopupWindow popup;
	CategoryTypePopupWindow popup2;
	StatePopupWindow popup3;

	private TextView tvPubRentInfo, tvCity, tvType, tvState;
	private TextView line1, line2, line3;
	private PullToRefreshListView listView;

	/**
	 * Next page to request: starts at 1, grows by one only when a reply returns items, and is
	 * reset to 1 on every reload.
	 */
	private int page = 1;
	// List pages asked for and not answered yet: only the newest one's reply counts.
	private int loading;

	private ServerImplPicAdapter adapter;

	private ServerStatus status;

	private View nodata;

	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		// Runs before the stale check so the pull indicator stops even for a reply that is
		// dropped.
		listView.onRefreshComplete();
		// A newer request is still out, so this reply is for an earlier filter or keyword.
		if (--loading > 0) {
			return;
		}
		JsonResult<List<ServerImpl>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<ServerImpl>>>() {
		}.getType());
		if (!result.isSuccess()) {
			ToastUtils.show(mContext, result.getMsg());
		} else {
			List<ServerImpl> list = result.getResult();
			// Fewer than 10 items is read as the last page, so 7 items turn pulling off, while a
			// full 10 keeps it on for the next page.
			if (list == null || list.size() < 10) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			if (list != null && list.size() > 0) {
				adapter.addList(list);
				this.page++;
			}
		}

		// page is tested after any increment, so it is still 1 only when nothing has loaded since
		// the last reset, which shows the no-data view; an empty later page keeps the list
		// visible.
		if (page == 1 && (result.getResult() == null || result.getResult().size() == 0)) {
			listView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiu_zhi_info);

		initView();

		initPopup();
	}

	private void initView() {
		nodata = findViewById(R.id.nodata);
		tvPubRentInfo = (TextView) findViewById(R.id.tv_pub_rent_info);
		tvPubRentInfo.setOnClickListener(this);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvState = (TextView) findViewById(R.id.tv_state);
		line1 = (TextView) findViewById(R.id.line1);
		line2 = (TextView) findViewById(R.id.line2);
		line3 = (TextView) findViewById(R.id.line3);
		listView = (PullToRefreshListView) findViewById(R.id.lv_rent);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		tvPubRentInfo.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvType.setOnClickListener(this);
		tvState.setOnClickListener(this);

		adapter = new ServerImplPicAdapter(mContext, new ArrayList<ServerImpl>());
		listView.setAdapter(adapter);
		// Counted before sending so onHttpResponse can pair it with its reply; all three filters
		// are still null on this first load.
		loading++;
		RequestFactory.getOutRentMac(this, callback, SERVER_QIUZHI, city, machType, status, page);

		// Registered here and unregistered in onDestroy, so publish events reach this screen for
		// as long as it exists.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 发布成功时,则刷新所有 数据
	 * 
	 * @param event
	 */
	public void onEventMainThread(BaseEvent event) {
		// Posted by QiuzhiEditActivity after a successful publish or edit; the reload turns
		// pulling back on in case the last page had disabled it.
		if (event instanceof PublishServiceEvent) {
			page = 1;
			adapter.clearAll();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			loading++;
			RequestFactory.getOutRentMac(this, callback, SERVER_QIUZHI, city, machType, status, page);
		}
	}

	/**
	 * 初始化PopupWindow
	 */
	private void initPopup() {
		popup = PopupHelper.createProvinceCityPopup(mContext);
		popup.setOnPopupItemClickListener(this);
		popup.setAdapter1(new PopupProvinceAdapter(mContext));
		// Second-level lists start empty here, not with the first province's cities or the first
		// category's types.
		popup.setAdapter2(new PopupCityAdapter(mContext, new ArrayList<City>()));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Hides the marker under the city tab that onClick showed when it opened this
				// popup.
				line1.setVisibility(View.GONE);
			}
		});

		popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
		popup2.setOnPopupItemClickListener(this);
		popup2.setAdapter1(new PopupCategoryAdapter(mContext));
		popup2.setAdapter2(new PopupTypeAdapter(mContext, new ArrayList<MachType>()));
		popup2.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				line2.setVisibility(View.GONE);
			}
		});

		popup3 = PopupHelper.createStatePopupWindow(mContext);
		popup3.setOnPopupItemClickListener(this);
		// Only the second list is set, because statuses form a single level loaded from
		// DataProvider for this server kind.
		popup3.setAdapter2(new PopupStateAdapter(mContext, DataProvider.getServerStatus(SERVER_QIUZHI)));
		popup3.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				line3.setVisibility(View.GONE);
			}
		});
	}

	public static void startIntent(Context context) {
		context.startActivity(new Intent(context, QiuzhiListActivity.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_city:
			line1.setVisibility(View.VISIBLE);
			popup.showAsDropDown(tvCity, 0, 10);
			break;
		case R.id.tv_type:
			line2.setVisibility(View.VISIBLE);
			popup2.showAsDropDown(tvType, 0, 10);
			break;
		case R.id.tv_pub_rent_info:
			// The edit screen opens only when dependLogin returns true.
			if (dependLogin()) {
				QiuzhiEditActivity.startIntent(this);
			}
			break;
		case R.id.tv_state:
			line3.setVisibility(View.VISIBLE);
			popup3.showAsDropDown(tvState, 0, 10);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择相关条件
	 */
	@Override
	public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		// Province and category picks clear the narrower filter and show the broader name, so the
		// request below carries no city or type.
		if (obj instanceof Province) {
			city = null;
			tvCity.setText(((Province) obj).getName());
		} else if (obj instanceof City) {
			city = (City) obj;
			tvCity.setText(city.getName());
		} else if (obj instanceof MachCategory) {
			machType = null;
			tvType.setText(((MachCategory) obj).getName());
		} else if (obj instanceof MachType) {
			machType = (MachType) obj;
			tvType.setText(machType.getName());
		} else if (obj instanceof ServerStatus) {
			status = (ServerStatus) obj;
			tvState.setText(status.getName());
			// A status with id "-1" keeps its name on the tab, but the request is sent with status
			// null.
			if ("-1".equals(status.getId())) {
				status = null;
			}
		}
		// Every pick, even of a province or category, restarts at page 1 with an empty list and
		// pulling re-enabled.
		page = 1;
		adapter.clearAll();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		loading++;
		RequestFactory.getOutRentMac(this, callback, SERVER_QIUZHI, city, machType, status, page);
	}

	/**
	 * 查看求职详情
	 */
	@Override
	public void onItemClick(AdapterView<?> root, View view, int position, long id) {
		ServerImpl serverImpl = (ServerImpl) root.getItemAtPosition(position);
		// Marks the row as viewed and redraws the list before the same object is passed to the
		// detail screen.
		serverImpl.setClicked(true);
		adapter.notifyDataSetChanged();
		QiuzhiDetailActivity.startIntent(mContext, serverImpl);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// page already points past the last loaded page, so this fetches the following one with
		// the current filters.
		loading++;
		RequestFactory.getOutRentMac(this, callback, SERVER_QIUZHI, city, machType, status, page);
	}

}
