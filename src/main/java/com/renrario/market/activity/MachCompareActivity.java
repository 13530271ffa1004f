/*
 * Shows the locally stored compare list for one machine type, lets the user tick machines and
 * opens a web comparison of the ticked ones. The list comes from DataProvider.getVsListByType, and
 * each tap flips a machine's selected flag and updates the selected / total counter. Machines
 * added elsewhere arrive as AddCompareEvent through EventBus; each is stored with
 * DataProvider.addVsList and shown already ticked only if that call returns true, and a
 * RefreshVsListEvent is posted either way.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.adapter.CompareAdapter;
import com.renrario.market.entity.City;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.event.AddCompareEvent;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.RefreshVsListEvent;
import com.renrario.market.http.Constants;
import com.renrario.market.provider.DataProvider;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * 机器对比界面
 */
public class MachCompareActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView listView;
	private CompareAdapter adapter;

	private Button btnStart;
	private TextView tvAdd;
	private TextView tvCount;

	private int machType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mach_compare);
		// Falls back to MachTypeActivity.MACHTYPE_DIGGER when the caller passes no type.
		machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_DIGGER);

		initView();
	}

	private void initView() {
		btnStart = (Button) findViewById(R.id.btn_compare);
		tvAdd = (TextView) findViewById(R.id.tv_add);
		tvCount = (TextView) findViewById(R.id.tv_count);

		listView = (ListView) findViewById(R.id.listView);

		btnStart.setOnClickListener(this);
		tvAdd.setOnClickListener(this);

		listView.setOnItemClickListener(this);

		List<MachGoods> machines = DataProvider.getVsListByType(machType);

		adapter = new CompareAdapter(mContext, machines);
		listView.setAdapter(adapter);

		// Paired with the unregister in onDestroy; it lets onEventMainThread receive
		// AddCompareEvent.
		EventBus.getDefault().register(this);
	}

	public static void startIntent(Context context, int machType) {
		Intent it = new Intent(context, MachCompareActivity.class);
		it.putExtra("machType", machType);
		context.startActivity(it);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_compare:
				// 开始对比 获取选中项
				String ids = adapter.getSelecteIds();
				// An empty id string means nothing is ticked, and the button does nothing.
				if (!TextUtils.isEmpty(ids)) {
					StringBuffer sb = new StringBuffer(Constants.URL_MACH_COMPARE);
					// The query carries the ticked ids, machine type, current city id, device id
					// and token.
					sb.append("?ids=").append(ids).append("&mtype=").append(machType)
							.append("&city_id=").append(City.getCity().getCid()).append("&device=")
							.append(ExcavatorApp.getInstance().getDeviceID()).append("&token=")
							.append(ExcavatorApp.getInstance().getToken());
					// The user id is added only when user info is present.
					if (ExcavatorApp.getInstance().getUserInfo() != null) {
						sb.append("&uid=").append(
								ExcavatorApp.getInstance().getUserInfo().getUid());
					}

					MachCompareWebActivity.startIntent(mContext, machType,
							getString(R.string.machine_duibi), sb.toString());
				}
				break;
			case R.id.tv_add:
				// 添加
				MachMoreBrandActivity.startIntent(mContext, machType, 1);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MachGoods machine = (MachGoods) parent.getItemAtPosition(position);
		// The flag lives on the MachGoods item itself, and the adapter reads it from there after
		// notifyDataSetChanged.
		machine.setSelected(!machine.isSelected());
		adapter.notifyDataSetChanged();

		// Shows ticked items over all items in the adapter, e.g. "已选择2/5".
		tvCount.setText("已选择" + adapter.getSelecteCount() + "/" + adapter.getCount());
	}

	public void onEventMainThread(BaseEvent event) {
		if (event instanceof AddCompareEvent) {
			MachGoods machine = ((AddCompareEvent) event).getMachine();
			// When addVsList returns false the machine is neither ticked nor added to the adapter.
			boolean result = DataProvider.addVsList(mContext, machine);
			if (result) {
				machine.setSelected(true);
				adapter.add(machine);
			}
			// 发送刷新数据事件
			EventBus.getDefault().post(new RefreshVsListEvent());
		} else if (event instanceof RefreshVsListEvent) {
		}

		// Runs after every BaseEvent received, so the counter also reflects items just added.
		tvCount.setText("已选择" + adapter.getSelecteCount() + "/" + adapter.getCount());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}
}
