/*
 * Lets the user pick a city from the full city list by filtering by name, jumping by index
 * section, or taking the city found by device location; it then stores the choice and closes.
 * initData fills the list from Province.getAllCitys and adds a header row showing the located city
 * saved under "location_city". Typing or tapping search rebuilds the adapter with the matching
 * cities. Choosing a list row saves it under "city" and posts a ChooseCityEvent. Tapping the
 * header with no saved location starts LocationService, whose listener matches the result against
 * the city list, saves it and posts the same event; onStop unregisters that listener and stops the
 * service.
 */
package com.renrario.market.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.renrario.market.BaseGestureActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.adapter.CityAdapter;
import com.renrario.market.entity.City;
import com.renrario.market.entity.Province;
import com.renrario.market.event.ChooseCityEvent;
import com.renrario.market.listener.AfterTextWatcher;
import com.renrario.market.service.LocationService;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.weiget.BladeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：选择地市
 */
public class ChooseCityActivity extends BaseGestureActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BladeView.OnItemClickListener {

	private ListView listView;
	private CityAdapter adapter;
	private TextView tvLocationCity;
	private BladeView bladeView;
	private EditText edit;
	private TextView search;
	private LocationService locationService;

	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_city);
		initView();
		initData();
	}

	protected void initView() {
		findViewById(R.id.back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		edit = (EditText) findViewById(R.id.input);
		search = (TextView) findViewById(R.id.search);
		bladeView = (BladeView) findViewById(R.id.blade);
		listView.setOnItemClickListener(this);
		bladeView.setOnItemClickListener(this);
		search.setOnClickListener(this);
		// Touches on the list go to this activity, whose touch handling comes from
		// BaseGestureActivity.
		listView.setOnTouchListener(this);
		// The watcher re-filters on every edit with the untrimmed text, so the search button only
		// repeats the filter with trimmed text.
		edit.addTextChangedListener(watcher);
	}

	/**
	 * 文本框的内容改变时，会遍历城市列表，包含文本框内容更新List
	 */
	private AfterTextWatcher watcher = new AfterTextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			searchCityByText(s.toString());
		}
	};

	@SuppressLint("InflateParams")
	private void initData() {
		// The adapter holds only cities; the header added below takes ListView position 0, which
		// onItemClick relies on.
		List<City> list = Province.getAllCitys();
		adapter = new CityAdapter(mContext, list);
		listView.setAdapter(adapter);
		View head = LayoutInflater.from(mContext).inflate(R.layout.item_citys, null, false);
		TextView tvTag = (TextView) head.findViewById(R.id.tv_tag);
		tvLocationCity = (TextView) head.findViewById(R.id.city);

		listView.addHeaderView(head);

		tvTag.setText(R.string.tv_location_city);
		// Fills the header label right away from storage; no location request is made here.
		displayLocationCity();
	}

	/**
	 * 展示定位到的地市
	 */
	private void displayLocationCity() {
		try {
			// With no stored value the default null is passed to the parser, and any failure while
			// reading or parsing is caught and logged, leaving the label unchanged.
			String cityStr = SharedHelper.getInstance().getString("location_city", null);
			City city = JsonUtils.fromJson(cityStr, City.class);
			if (city != null) {
				tvLocationCity.setText(city.getName());
			} else {
				tvLocationCity.setText(R.string.tv_location_failed);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * @param mContext
	 *            当前上下文
	 */
	public static void startIntent(Context mContext) {
		mContext.startActivity(new Intent(mContext, ChooseCityActivity.class));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.search:
			String txt = edit.getText().toString().trim();
			searchCityByText(txt);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// locationService is set only by startLocation, so it stays null unless the header was
		// tapped with no saved location.
		if (locationService != null) {
			locationService.unregisterListener(mListener); // 注销掉监听
			locationService.stop(); // 停止定位服务
		}
		super.onStop();
	}

	/**
	 * 根据文本框的当前内容调整地市
	 */
	private void searchCityByText(String txt) {
		// Matching is a plain case-sensitive substring test on the city name; empty text restores
		// the full list.
		List<City> list = new ArrayList<City>();
		List<City> citys = Province.getAllCitys();
		if (!TextUtils.isEmpty(txt)) {
			for (City c : citys) {
				if (c.getName().contains(txt)) {
					list.add(c);
				}
			}
		} else {
			list.addAll(citys);
		}

		// A new adapter replaces the old one each time, so section positions used by the index
		// handler come from the filtered list; the header view stays on the ListView across
		// setAdapter.
		adapter = new CityAdapter(mContext, list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
		City city = null;
		// Position 0 is the header row and list rows start at 1; getItemAtPosition accounts for
		// the header, so position 1 returns the first city.
		switch (postion) {
		case 0:// 定位的城市
			try {
				city = JsonUtils.fromJson(SharedHelper.getInstance().getString("location_city", null),
						City.class);
				if (city == null) {
					// With no saved location this starts a location request and returns without
					// closing; the listener finishes the activity once a city is matched.
					startLocation(); //手动再启动定位一次
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			city = (City) adapterView.getItemAtPosition(postion);
			break;
		}
		// city stays null if parsing the saved location threw, and then nothing is saved and the
		// activity stays open.
		if (city != null) {
			SharedHelper.getInstance().putString("city", JsonUtils.toJson(city));
			EventBus.getDefault().post(new ChooseCityEvent(city));
			finish();
		}
	}

	/**
	 * 百度定位监听组件
	 */
	private BDLocationListener mListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位错误码为167时视为定位失败
			closeProgressDialog();
			// The progress dialog from startLocation is closed on the first callback, whatever its
			// outcome. An empty city name counts as failure, just as a null location or a server
			// error type does.
			if (location == null || location.getLocType() == BDLocation.TypeServerError
					|| TextUtils.isEmpty(location.getCity())) {
				ToastUtils.show(mContext, "定位失败");
			} else {
				String city = location.getCity();
				// 去掉地市名末尾的“市”字，以便与城市总表中的名称匹配
				if (city.endsWith(getString(R.string.city_end))) {
					// Removes exactly one character, so city_end is taken to be one character
					// long; a name made of X followed by city_end becomes X.
					city = city.substring(0, city.length() - 1);
				}
				if (!TextUtils.isEmpty(city)) {
					List<City> citys = Province.getAllCitys();
					for (City c : citys) {
						if (city.equals(c.getName())) {
							SharedHelper.getInstance().putString("location_city", JsonUtils.toJson(c));
							String cityStr = SharedHelper.getInstance().getString("city", null);
							// An existing choice in "city" is kept, so only a user with none
							// stored gets the located city as the current one; the event is posted
							// either way.
							if (TextUtils.isEmpty(cityStr)) {
								SharedHelper.getInstance().putString("city", JsonUtils.toJson(c));
							}
							EventBus.getDefault().post(new ChooseCityEvent(c));
							break;
						}
					}
					// These two steps run even when no city in the list matched, in which case
					// nothing is saved, no event is posted and the header keeps its old text.
					displayLocationCity();
					finish();
				}
			}
		}
	};

	@Override
	public void onItemClick(String s) {
		// getPositionForSection gives an index into the adapter's city list, or -1 when no city
		// falls under that section. Adding the header count turns it into a ListView position, so
		// index 5 becomes position 6.
		int position = adapter.getPositionForSection(s);
		if (position != -1) {
			listView.setSelection(position + listView.getHeaderViewsCount());
		}
	}

	/**
	 * 启动定位
	 */
	private void startLocation() {
		showProgressDialog(R.string.loading);
		locationService = ((ExcavatorApp) getApplication()).getLocationService();
		locationService.registerListener(mListener);
		locationService.setLocationOption(locationService.getDefaultLocationClientOption());
		locationService.start();
	}
}
