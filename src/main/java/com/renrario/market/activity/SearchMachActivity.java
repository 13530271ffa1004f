/*
 * Lists machines of one type, chosen by the "machType" extra, from a paged server search narrowed
 * by a typed keyword and three dropdown filters for series, price range and tonnage. Every new
 * keyword or filter choice resets page to 1, empties the adapter and calls searchData, which sends
 * the current filters with the page number. Each reply to TASK_SEARCH_PRODUCT is appended and
 * moves page on by one. Pulling up at the list end asks for the next page, and a reply shorter
 * than 10 items turns pulling off until the next page-1 search turns it back on. The loading
 * counter goes up per request and down per reply, and only the reply that brings it to zero
 * changes the list.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.adapter.MachGoodsAdapter;
import com.renrario.market.adapter.PopupSeriesAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.MachSeries;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.weiget.BasePopupWindow;
import com.renrario.market.weiget.MachSeriesPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class SearchMachActivity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private EditText editText;
    private PullToRefreshListView listView;
    private MachGoodsAdapter adapter;
    /**
     * Machine type from the launching intent; it picks both the server search and the option lists
     * of the three popups.
     */
    private int machType;

    private TextView tvSeries;
    private TextView tvPrice;
    private TextView tvTonnage;

    /**
     * Chosen filters, where null means no filter; picking an entry whose id is -1 also sets null.
     */
    private MachSeries series;
    private MachSeries priceRange;
    private MachSeries tonnage;

    private MachSeriesPopupWindow popup1;
    private MachSeriesPopupWindow popup2;
    private MachSeriesPopupWindow popup3;
    /**
     * Number of the next page to ask for; it rises only after a reply that brought at least one
     * item.
     */
    private int page = 1;
    // List pages asked for and not answered yet: only the newest one's reply counts.
    private int loading;
    /**
     * Shown in place of the list when a first-page search finds nothing.
     */
    private View nodata;

    /**
     * Marker views under the three filter tabs, shown while the matching popup is open and hidden
     * by its dismiss listener.
     */
    private TextView line1;
    private TextView line2;
    private TextView line3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_machine);
        machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_DIGGER);
        initView();
        searchData();
    }


    private void initView() {
        nodata = findViewById(R.id.nodata);
        editText = (EditText) findViewById(R.id.input);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only pulling up from the list end is used, and it loads the next page.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        tvSeries = (TextView) findViewById(R.id.tv_series);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTonnage = (TextView) findViewById(R.id.tv_tonnage);
        editText.setOnEditorActionListener(this);
        tvSeries.setOnClickListener(this);
        tvPrice.setOnClickListener(this);
        tvTonnage.setOnClickListener(this);

        line1 = (TextView) findViewById(R.id.line1);
        line2 = (TextView) findViewById(R.id.line2);
        line3 = (TextView) findViewById(R.id.line3);

        adapter = new MachGoodsAdapter(mContext, new ArrayList<MachGoods>());
        listView.setAdapter(adapter);

        popup1 = new MachSeriesPopupWindow(mContext);
        popup2 = new MachSeriesPopupWindow(mContext);
        popup3 = new MachSeriesPopupWindow(mContext);

        // Each popup gets its option list from DataProvider for the current machType, so machType
        // must be set before initView runs.
        popup1.setAdapter(new PopupSeriesAdapter(mContext, DataProvider.getSeries(machType)));
        popup2.setAdapter(new PopupSeriesAdapter(mContext, DataProvider.getPriceRange(machType)));
        popup3.setAdapter(new PopupSeriesAdapter(mContext, DataProvider.getTonnages(machType)));

        popup1.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismiss, not only after a pick, so the marker never stays visible
                // with the popup closed.
                line1.setVisibility(View.GONE);
            }
        });

        popup2.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                line2.setVisibility(View.GONE);
            }
        });

        popup3.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                line3.setVisibility(View.GONE);
            }
        });

        popup1.setOnPopupItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reset before searching so the new filter starts from page 1 in an empty list.
                page = 1;
                adapter.clearAll();
                series = (MachSeries) parent.getItemAtPosition(position);
                // The tab shows the picked name even for the id -1 entry, which is then dropped to
                // null so no series filter is sent.
                tvSeries.setText(series.getName());
                if (series.getId() == -1) {
                    series = null;
                }
                searchData();
            }
        });
        popup2.setOnPopupItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
                page = 1;
                adapter.clearAll();
                priceRange = (MachSeries) parent.getItemAtPosition(position);
                tvPrice.setText(priceRange.getName());
                if (priceRange.getId() == -1) {
                    priceRange = null;
                }
                searchData();
            }
        });
        popup3.setOnPopupItemClickListener(new BasePopupWindow.OnPopupItemClickListener() {
            @Override
            public void onPopupItemClick(AdapterView<?> parent, View view, int position, long id) {
                page = 1;
                adapter.clearAll();
                tonnage = (MachSeries) parent.getItemAtPosition(position);
                tvTonnage.setText(tonnage.getName());
                if (tonnage.getId() == -1) {
                    tonnage = null;
                }
                searchData();
            }
        });
    }

    public static void startIntent(Context context, int machType) {
        Intent it = new Intent(context, SearchMachActivity.class);
        it.putExtra("machType", machType);
        context.startActivity(it);
    }

    /**
     * Last keyword submitted with the search key; null until the first submit, and text typed
     * without pressing search is not used.
     */
    private String keyword;

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH:
                page = 1;
                adapter.clearAll();
                keyword = editText.getText().toString();
                searchData();
                break;
        }
        // Returning false leaves the action unconsumed, so the keyboard's own handling of it still
        // runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_price:
                line2.setVisibility(View.VISIBLE);
                // Shows the tab marker, then opens the popup 10 pixels below its tab.
                popup2.showAsDropDown(tvPrice, 0, 10);
                break;
            case R.id.tv_series:
                line1.setVisibility(View.VISIBLE);
                popup1.showAsDropDown(tvSeries, 0, 10);
                break;
            case R.id.tv_tonnage:
                line3.setVisibility(View.VISIBLE);
                popup3.showAsDropDown(tvTonnage, 0, 10);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MachGoods machine = (MachGoods) parent.getItemAtPosition(position);
        // Opens the detail screen for the tapped machine.
        MachDetailActivity.startIntent(mContext, machine);
    }

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
            // Only responses with request code TASK_SEARCH_PRODUCT are handled here; other codes get just the
            // base handling.
            case RequestFactory.TASK_SEARCH_PRODUCT:
                // Stops the refresh indicator for every reply, including ones dropped below.
                listView.onRefreshComplete();
                // A newer request is still out, so this reply is for an earlier filter or keyword.
                if (--loading > 0) {
                    return;
                }
                // Reached only when loading hit 0: with two requests out, the first reply takes it
                // from 2 to 1 and returns early, and the second takes it to 0 and is parsed here.
                JsonResult<List<MachGoods>> result = JsonResult.parse(response, new TypeToken<JsonResult<List<MachGoods>>>() {
                }.getType());
                if (!result.isSuccess()) {
                    ToastUtils.show(mContext, result.getMsg());
                } else {
                    List<MachGoods> list = result.getResult();
                    // Fewer than 10 items means no more pages, so pulling is switched off. A
                    // page-1 reply of 7 items is added, page becomes 2 and no further pull is
                    // offered, while 10 items keep pulling on.
                    if (list == null || list.size() < 10) {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    if (list != null && list.size() > 0) {
                        adapter.addList(list);
                        // Because page advances only after a non-empty reply, the next pull after
                        // an empty or failed reply asks for the same page again.
                        page++;
                    }
                }

                // page is still 1 only when no reply has yet added items, so the empty view shows
                // just for a search that found nothing; a later empty page keeps the list visible.
                if (page == 1 && (result.getResult() == null || result.getResult().size() == 0)) {
                    listView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void searchData() {
        // Null filters and a null keyword are passed unchanged, together with the current page.
        // A new search or filter starts from page 1, where pulling for more is on again.
        if (page == 1) {
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
        // Counted before sending so the reply handler can tell whether newer requests are still
        // out.
        loading++;
        RequestFactory.searchProduct(this, callback, machType, series, priceRange, tonnage, keyword, page);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the last one loaded, with the same filters and keyword.
        searchData();
    }
}
