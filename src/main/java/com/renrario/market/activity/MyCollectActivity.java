/*
 * Lists the user's collected goods for one machine type, loaded one page at a time through
 * getHistory, with each pull from the list's end asking for the next page. An edit mode adds
 * checkboxes and a select-all action. Deletion, from the delete button or a long press, sends the
 * selected items with delCollect. On success the items are removed from the adapter without a
 * reload. Checkbox changes are announced with SelectCollectItemEvent, which refreshes the count on
 * the delete button.
 */
package com.renrario.market.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.renrario.market.BaseActivity;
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
 * 我的收藏
 */
public class MyCollectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{

    private PullToRefreshListView listView;
    private View nodata;
    private TextView tvEdit;
    private TextView tvAll;
    private Button btnDel;
    private CollectAdapter adapter;
    private int machType;
    /**
     * The next page to request. It starts at 1 and grows only after a reply with a non-null list,
     * so a failed load asks for the same page again.
     */
    private int page=1;

    @Override
    protected void onHttpResponse(int requestId, String result) {
        super.onHttpResponse(requestId, result);
        // Runs for every response, including deletions and failures, so the pull spinner always
        // stops.
        listView.onRefreshComplete();
        switch (requestId) {
            case RequestFactory.TASK_GET_HISTORY:
                // Read before page++ below, so it describes the page that was just loaded.
                boolean firstPage = page == 1;
                JsonResult<List<MachGoods>> resultJson = JsonResult.parse(result, new TypeToken<JsonResult<List<MachGoods>>>(){}.getType());
                if(!resultJson.isSuccess()) {
                    ToastUtils.show(mContext, resultJson.getMsg());
                } else {
                    List<MachGoods> list = resultJson.getResult();
                    // A page with fewer than 10 items counts as the last one and turns off
                    // pulling. For example, 10 items keep pulling on and move page to 2, while 7
                    // items turn it off.
                    if(list == null || list.size()<10) {
                        listView.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    if(list != null) {
                        adapter.addList(list);
                        page++;
                    }
                }
                // The empty view replaces the list only for the first page. A later empty or
                // failed page leaves the items already loaded on screen.
                if(firstPage && (resultJson.getResult() == null || resultJson.getResult().size() == 0)) {
                    listView.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);
                    // The edit action appears only once the list is shown.
                    tvEdit.setVisibility(View.VISIBLE);
                }
                break;
            case RequestFactory.TASK_COLLECT:
                JsonResult<String> json = JsonResult.parse(result, new TypeToken<JsonResult<String>>(){}.getType());
                // On success, the rows still flagged as selected are dropped locally. The server
                // list is not fetched again.
                if(json.isSuccess()) {
                    adapter.removeSelectItems();
                } else {
                    ToastUtils.show(mContext, json.getMsg());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
                // An intent without the extra uses MACHTYPE_ALL.
                machType = getIntent().getIntExtra("machType", MachTypeActivity.MACHTYPE_ALL);
        initView();
    }

    private void initView() {
        nodata = findViewById(R.id.nodata);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // The long-click listener goes on the inner ListView returned by getRefreshableView.
        listView.getRefreshableView().setOnItemLongClickListener(this);

        tvEdit = (TextView) findViewById(R.id.edit);
        tvAll = (TextView) findViewById(R.id.all);
        btnDel = (Button) findViewById(R.id.btn_del);
        btnDel.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvAll.setOnClickListener(this);

        // Only pulling up from the end triggers onRefresh, and onRefresh loads the next page
        // rather than reloading.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        adapter = new CollectAdapter(mContext, new ArrayList<MachGoods>());
        listView.setAdapter(adapter);
        RequestFactory.getHistory(this, callback, machType, page);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public static void startIntent(Context context, int machType) {
        Intent it = new Intent(context, MyCollectActivity.class);
        it.putExtra("machType", machType);
        context.startActivity(it);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the current value of page, which onHttpResponse has already moved past the last
        // loaded page.
        RequestFactory.getHistory(this, callback, machType, page);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MachGoods model = (MachGoods) parent.getItemAtPosition(position);
        MachDetailActivity.startIntent(mContext, model);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Deletes the pressed item, with any others selected, after confirming.
        final MachGoods model = (MachGoods) parent.getItemAtPosition(position);
        new AlertDialog.Builder(mContext).setMessage("确定要删除吗?")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The pressed item is flagged only on confirm, so cancelling leaves the
                        // selection unchanged. The request then sends it along with any items
                        // already checked.
                        model.setSelected(true);
                        RequestFactory.delCollect(MyCollectActivity.this, callback, 1, adapter.getSelectItems());
                    }
                }).setNegativeButton(R.string.cancel, null).show();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Enters selection mode: the edit action is hidden, the select-all action and delete
            // button are shown, and the delete label starts at a count of 0.
            case R.id.edit:
                tvEdit.setVisibility(View.GONE);
                tvAll.setVisibility(View.VISIBLE);
                btnDel.setVisibility(View.VISIBLE);
                btnDel.setText(getString(R.string.delete_count, 0));
                adapter.showBox(true);
                break;
            case R.id.all:
                adapter.checkedAll();
                // Posts the same event that item checks use, so the delete count is refreshed by
                // onEventMainThread.
                EventBus.getDefault().post(new SelectCollectItemEvent());
                break;
            case R.id.btn_del:
                /* 删除选中项 */
                if(adapter.getSelectItems().size() == 0) {
                    ToastUtils.show(mContext, "请选择删除项");
                } else {
                    RequestFactory.delCollect(this, callback, 1, adapter.getSelectItems());
                }
                break;
        }
    }

    /**
     * Recounts the selected items on each SelectCollectItemEvent and writes the number into the
     * delete button text. Other events are ignored.
     */
    public void onEventMainThread(BaseEvent event) {
        if(event instanceof SelectCollectItemEvent) {
            btnDel.setText(getString(R.string.delete_count, adapter.getSelectItems().size()));
        }
    }
}
