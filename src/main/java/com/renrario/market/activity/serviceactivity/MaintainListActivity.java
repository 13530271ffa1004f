/*
 * Shows a paged, filterable list of maintenance-service posts (the SERVER_MAINTAIN kind) and lets
 * the user publish a post or open one. Three dropdown popups set the city, machine type and status
 * filters. A filter pick, a pull at the list end and a PublishServiceEvent from EventBus all send
 * the same getOutRentMac request with the current filters and page. Each send increments loading
 * and each reply decrements it, so only the reply that brings it back to zero is parsed into the
 * adapter. page is the next page to ask for: a new query resets it to 1 and clears the adapter,
 * and only a non-empty reply advances it.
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
import com.renrario.market.adapter.ServerMaintainAdapter;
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
 * 
* @ClassName: MaintainListActivity 
* @Description: 找服务->维修保养
*
 */
public class MaintainListActivity extends BaseActivity implements
		View.OnClickListener, BasePopupWindow.OnPopupItemClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Service kind sent to RequestFactory, and the key DataProvider uses to choose the status list
	 * the state popup offers.
	 */
	public static final int SERVER_MAINTAIN = 6;
	
	/**
	 * line1 to line3 are shown while the matching popup is open and hidden again by that popup's
	 * dismiss listener.
	 */
	private TextView tvPubRentInfo, tvCity, tvType, tvState, line1, line2, line3;
	
	private PullToRefreshListView listView;
	
	/**
	 * Next page to request; 1 means the adapter holds nothing from the current query yet.
	 */
	private int page = 1;
	// List pages asked for and not answered yet: only the newest one's reply counts.
	private int loading;
	
	private View nodata;
	
	/**
	 * Current filters, sent as they stand; null means the filter is not applied, as after picking
	 * a whole province, a whole category or the status with id "-1".
	 */
	private City city;
	private MachType machType;
	private ServerStatus status;
	
	private ServerMaintainAdapter adapter;

	public static void startIntent(Context ctx) {
		ctx.startActivity(new Intent(ctx, MaintainListActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain);
		
		initView();
		
		initPopup();
	}
	
	private void initView() {
		nodata = findViewById(R.id.nodata);
		tvPubRentInfo = (TextView) findViewById(R.id.tv_pub_rent_info);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvState = (TextView) findViewById(R.id.tv_state);
		
		line1 = (TextView)findViewById(R.id.line1);
		line2 = (TextView)findViewById(R.id.line2);
		line3 = (TextView)findViewById(R.id.line3);
		listView = (PullToRefreshListView)findViewById(R.id.lv_rent);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		
		// Only a pull at the list end loads more. Each new query sets this mode again because a
		// short reply switches it to DISABLED.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		tvPubRentInfo.setOnClickListener(this);
		tvCity.setOnClickListener(this);
		tvType.setOnClickListener(this);
		tvState.setOnClickListener(this);
		
		adapter = new ServerMaintainAdapter(mContext, new ArrayList<ServerImpl>());
		listView.setAdapter(adapter);
		
		// The first page load is counted in loading like every other request, so its reply passes
		// the check in onHttpResponse.
		loading++;
		RequestFactory.getOutRentMac(this, callback, SERVER_MAINTAIN, city, machType, status, page);
		// Registered here and unregistered in onDestroy, so publish events reach onEventMainThread
		// only while this screen exists.
		EventBus.getDefault().register(this);
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls this on the main thread; a PublishServiceEvent restarts the list from page 1
	 * with the current filters, so a newly published post can appear.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof PublishServiceEvent) {
			page = 1;
			
			adapter.clearAll();
			listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			loading++;
			RequestFactory.getOutRentMac(this, callback, SERVER_MAINTAIN, city, machType, status, page);
		}
	}
	

	ProvinceCityPopupWindow popup;
	CategoryTypePopupWindow popup2;
	StatePopupWindow popup3;
	
	/**
	 * Builds the three filter popups once, and each reports picks to onPopupItemClick. The
	 * province/city and category/type popups start with an empty second list, and the state popup
	 * is filled from DataProvider.
	 */
	private void initPopup() {
		popup = PopupHelper.createProvinceCityPopup(mContext);
		popup.setOnPopupItemClickListener(this);
		popup.setAdapter1(new PopupProvinceAdapter(mContext));
		popup.setAdapter2(new PopupCityAdapter(mContext, new ArrayList<City>()));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				line1.setVisibility(View.GONE);
			}
		});
		
		popup2 = PopupHelper.createCategoryTypePopupWindow(mContext);
		popup2.setOnPopupItemClickListener(this);
		popup2.setAdapter1(new PopupCategoryAdapter(mContext));
		popup2.setAdapter2(new PopupTypeAdapter(mContext, new ArrayList<MachType>()));
		popup2.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {
				line2.setVisibility(View.GONE);
			}
		});
		
		
		popup3 = PopupHelper.createStatePopupWindow(mContext);
		popup3.setOnPopupItemClickListener(this);
		popup3.setAdapter2(new PopupStateAdapter(mContext, DataProvider.getServerStatus(SERVER_MAINTAIN)));
		popup3.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			public void onDismiss() {
				line3.setVisibility(View.GONE);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_pub_rent_info:
			// Publishing needs a signed-in user, and dependLogin decides whether to go on.
			if (dependLogin()) {
				MaintainEditActivity.startIntent(this);
			}
			break;
		case R.id.tv_city:
			line1.setVisibility(View.VISIBLE);
			// Each filter tab shows its marker line and then opens its popup 10 px below the tab.
			popup.showAsDropDown(tvCity, 0, 10);
			break;
		case R.id.tv_type:
			line2.setVisibility(View.VISIBLE);
			popup2.showAsDropDown(tvType, 0, 10);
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
	 * Picking a province or a category sets the label but clears the city or type filter, so that
	 * level does not narrow the query; picking a city or a type sets the filter. A status with id
	 * "-1" keeps its name on the label but is sent as null. Any pick then restarts the query from
	 * page 1.
	 */
	public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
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
			machType = (MachType)obj;
			tvType.setText(machType.getName());
		} else if (obj instanceof ServerStatus) {
			status = (ServerStatus)obj;
			tvState.setText(status.getName());
			if ("-1".equals(status.getId())) {
				status = null;
			}
		}
		
		page = 1;
		
		adapter.clearAll();
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		loading++;
		RequestFactory.getOutRentMac(this, callback, SERVER_MAINTAIN, city, machType, status, page);
	}

	/**
	 * Marks the post as clicked and redraws the list so it shows as read before the detail screen
	 * opens.
	 */
	public void onItemClick(AdapterView<?> root, View view, int position, long id) {
		ServerImpl serverImpl = (ServerImpl)root.getItemAtPosition(position);
		serverImpl.setClicked(true);
		adapter.notifyDataSetChanged(); //设置已读的
		
		MaintainDetailActivity.startIntent(mContext, serverImpl);
	}

	
	/**
	 * A pull asks for page, which already points one past the last page loaded.
	 */
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		loading++;
		RequestFactory.getOutRentMac(this, callback, SERVER_MAINTAIN, city, machType, status, page);
	}

	@Override
	protected void onHttpResponse(int what, String json) {
		super.onHttpResponse(what, json);
		// The pull animation ends for every reply, stale ones included.
		listView.onRefreshComplete();
		// A newer request is still out, so this reply is for an earlier filter or keyword.
		if (--loading > 0) {
			return;
		}
		JsonResult<List<ServerImpl>> re = JsonResult.parse(json, new TypeToken<JsonResult<List<ServerImpl>>>(){}.getType());
		if (!re.isSuccess()) {
			ToastUtils.show(mContext, re.getMsg());
		} else {
			List<ServerImpl> myRents = re.getResult();
			// 不足一页，没有更多数据
			if (myRents == null || myRents.size() < 10) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
			
			if (myRents != null && myRents.size() > 0) {
				adapter.addList(myRents);
				// Advances only on a non-empty reply, e.g. from 1 to 2 after the first ten posts.
				page++;
			}
		}
		
		// If page is still 1, nothing has been loaded for this query, including when a failed
		// reply has no result, so the empty view replaces the list.
		if (page == 1 && (re.getResult() == null || re.getResult().size() == 0)) {
			listView.setVisibility(View.GONE);
			nodata.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			nodata.setVisibility(View.GONE);
		}
	}
}
