/*
 * Lets the user pick a home city from a searchable list and saves it to their profile. initData
 * fills the list with every city and adds a header row holding the located city read from shared
 * storage. The search button rebuilds the adapter with a filtered list, and the side letter bar
 * scrolls to the first row of a section in whatever adapter is current. Tapping a row sends an
 * edit request with the city's id. onHttpResponse then stores the returned user info, notifies
 * subscribers and closes the screen.
 */
package com.renrario.market.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.adapter.CityAdapter;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.event.UpdateUserInfoEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.weiget.BladeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class EditUserFromActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BladeView.OnItemClickListener {
    private CityAdapter adapter;
    private ListView listView;
    private EditText edit;
    private TextView search;
    private BladeView bladeView;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
            case RequestFactory.TASK_EDIT_USERINFO:
                JsonResult<UserInfo> result = JsonResult.parse(response, new TypeToken<JsonResult<UserInfo>>() {
                }.getType());
                if (result.isSuccess()) {
                    SharedHelper.getInstance().putString("userinfo", JsonUtils.toJson(result.getResult()));
                    ExcavatorApp.getInstance().setUserInfo(result.getResult());
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                    finish();
                } else {
                    ToastUtils.show(mContext, result.getMsg());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userfrom);
        initView();
        initData();
    }

    protected void initView() {
        listView = (ListView) findViewById(R.id.listView);
        edit = (EditText) findViewById(R.id.input);
        search = (TextView) findViewById(R.id.search);
        bladeView = (BladeView) findViewById(R.id.blade);
        listView.setOnItemClickListener(this);
        bladeView.setOnItemClickListener(this);
        search.setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    private void initData() {
        List<City> list = Province.getAllCitys();
        adapter = new CityAdapter(mContext, list);
        listView.setAdapter(adapter);

        View headView = LayoutInflater.from(mContext).inflate(R.layout.item_citys, null, false);
        TextView tag = (TextView) headView.findViewById(R.id.tv_tag);
        TextView tv = (TextView) headView.findViewById(R.id.city);
        listView.addHeaderView(headView);

        tag.setText(R.string.tv_location_city);

        // A failure reading or parsing the stored city is only logged, which leaves the header's
        // city text as the layout set it. A null parse result shows the location-failed text
        // instead.
        try {
            String json = SharedHelper.getInstance().getString("location_city", null);
            City city = JsonUtils.fromJson(json, City.class);
            if (city != null) {
                tv.setText(city.getName());
            } else {
                tv.setText(R.string.tv_location_failed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, EditUserFromActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // Matching is a plain substring test on the city name, so a query that appears
                // anywhere in a name keeps that city. An empty or all-space query restores every
                // city.
                String txt = edit.getText().toString().trim();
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
                // Replacing the adapter field also changes what the letter bar searches, so after
                // filtering, letter jumps only reach cities in the filtered list. The header row
                // stays in place across adapter swaps.
                adapter = new CityAdapter(mContext, list);
                listView.setAdapter(adapter);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header row, so it re-reads the located city from storage instead of
        // asking the adapter. Any other position goes through getItemAtPosition, which counts the
        // header, so position 1 yields the first city.
        City city = null;
        switch (position) {
            case 0://选择定位城市
                try {
                    String json = SharedHelper.getInstance().getString("location_city", null);
                    city = JsonUtils.fromJson(json, City.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                city = (City) parent.getItemAtPosition(position);
                break;
        }
        // A null city, from no stored location or a parse failure, sends nothing. Otherwise the
        // city id is sent as a decimal string.
        if (city != null) {
            RequestFactory.doEditUserInfo(this, callback, 4, city.getCid() + "");
        }
    }

    @Override
    public void onItemClick(String s) {
        // getPositionForSection gives an index inside the adapter's list, or -1 when no city falls
        // under that letter. Adding the header count turns it into a list row, so index 5 with one
        // header selects row 6.
        int position = adapter.getPositionForSection(s);
        if (position != -1) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }

}
