/*
 * Tests the rules and failure paths of the machine screens, reusing MachineTest's static helpers
 * to start screens, click views, read text and fetch products. The compare and history lists are
 * local and kept through DataProvider, while collections live on the server and are filled through
 * Harness.call on URL_COLLECT. The cases cover an unknown product, a parameter tab given rows
 * before its view exists, the nine-machine compare list and its event-bus additions, history
 * limits, collection paging and bulk delete, and the calculator without server rates.
 */
package com.renrario.market;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.activity.MachCalculatorActivity;
import com.renrario.market.activity.MachCollectActivity;
import com.renrario.market.activity.MachCompareActivity;
import com.renrario.market.activity.MachDetailActivity;
import com.renrario.market.activity.MachHistoryActivity;
import com.renrario.market.activity.MachMoreBrandActivity;
import com.renrario.market.activity.MyCollectActivity;
import com.renrario.market.activity.fragment.MachParamFragment;
import com.renrario.market.adapter.MachParamAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.MachParam;
import com.renrario.market.entity.NecessaryMoney;
import com.renrario.market.event.AddCompareEvent;
import com.renrario.market.http.Constants;
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.JsonUtils;
import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.renrario.market.MachineTest.click;
import static com.renrario.market.MachineTest.collected;
import static com.renrario.market.MachineTest.product;
import static com.renrario.market.MachineTest.products;
import static com.renrario.market.MachineTest.rows;
import static com.renrario.market.MachineTest.start;
import static com.renrario.market.MachineTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules, branches and error paths of the machine screens. */
@RunWith(RobolectricTestRunner.class)
public class MachineRulesTest {

    @Test
    public void anUnknownProductShowsTheServersMessageAndCannotBeCalled() throws Exception {
        // Signing in first lets the phone and message taps go past any login check to the product
        // check.
        Harness.signIn();
        MachDetailActivity detail = (MachDetailActivity) start(MachDetailActivity.class, "machine", goods(999, 1));
        // Product id 999 is unknown, so the server's message is shown as a toast.
        MachineTest.awaitToast("产品不存在");
        // The second tab stays selected, and it has no parameter rows or price to show.
        assertTrue(((RadioButton) detail.findViewById(R.id.radio2)).isChecked());
        assertEquals(0, ((LinearLayout) detail.findViewById(R.id.layout)).getChildCount());
        assertEquals("", text(detail, R.id.tv_cprice));
        click(detail, R.id.tv_phone);
        click(detail, R.id.tv_message);
        // Neither tap starts another screen for a product that failed to load.
        assertNull(shadowOf(detail).getNextStartedActivity());
        // The unknown product is still recorded in the history of type 1, under the name it was
        // opened with.
        assertEquals("机型999", DataProvider.getHistoryByType(1).get(0).getGood_name());
    }

    @Test
    public void parameterRowsGivenBeforeTheTabHasAViewShowWithIt() throws Exception {
        // Two parameter rows for good 19 of type 2 are fetched directly from the server.
        List<MachParam> params = JsonResult.<List<MachParam>>parse(Harness.call(Constants.URL_MACH_PARAM,
                "gid", "19", "mtype", "2"), new TypeToken<JsonResult<List<MachParam>>>() {
        }.getType()).getResult();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MachParamFragment tab = new MachParamFragment();
        // The adapter is set before the fragment is added, so its rows must show once the view is
        // created.
        tab.setAdapter(new MachParamAdapter(host, params));
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        LinearLayout rows = (LinearLayout) tab.getView().findViewById(R.id.layout);
        assertEquals(2, rows.getChildCount());
        // Setting a new adapter replaces the rows rather than adding to them: one row, not three.
        tab.setAdapter(new MachParamAdapter(host, params.subList(1, 2)));
        assertEquals(1, rows.getChildCount());
    }

    @Test
    public void compareListsKeepNineNewestOfEachTypeAndTakeMachinesPickedElsewhere() throws Exception {
        // All ten diggers of page 1 are added in order, then one loader, L856, which is type 2.
        List<MachGoods> diggers = products("mtype", "1", "page", "1");
        for (MachGoods g : diggers) {
            DataProvider.addVsList(RuntimeEnvironment.getApplication(), g);
        }
        DataProvider.addVsList(RuntimeEnvironment.getApplication(), product("L856"));
        MachCompareActivity compare = (MachCompareActivity) start(MachCompareActivity.class, "machType", 1);
        ListView list = (ListView) compare.findViewById(R.id.listView);
        // Only nine diggers are kept: the newest, diggers[9], is first and diggers[1] last, so the
        // oldest, diggers[0], was dropped.
        assertEquals(9, list.getCount());
        assertEquals(diggers.get(9).getGood_name(), ((MachGoods) list.getItemAtPosition(0)).getGood_name());
        assertEquals(diggers.get(1).getGood_name(), ((MachGoods) list.getItemAtPosition(8)).getGood_name());
        // The loader sits in its own list and does not take one of the digger places.
        assertEquals(1, DataProvider.getVsListByType(2).size());
        // Deleting the newest digger leaves eight stored.
        MachineTest.row(list, diggers.get(9).getGood_name()).findViewById(R.id.image_del).performClick();
        assertEquals(8, DataProvider.getVsListByType(1).size());

        click(compare, R.id.tv_add);
        Intent more = Harness.nextIntent(compare);
        assertEquals(MachMoreBrandActivity.class.getName(), more.getComponent().getClassName());
        // The add button opens more brands for type 1 with isCompareFrom 1.
        assertEquals("1 1", more.getIntExtra("machType", 0) + " " + more.getIntExtra("isCompareFrom", 0));
        // what the brand's product list posts when a machine is picked there
        EventBus.getDefault().post(new AddCompareEvent(diggers.get(0)));
        assertEquals("已选择1/9", text(compare, R.id.tv_count));
        assertEquals(diggers.get(0).getGood_name(), DataProvider.getVsListByType(1).get(0).getGood_name());
        // Posting the same machine again leaves nine rows and shows the already-listed toast.
        EventBus.getDefault().post(new AddCompareEvent(diggers.get(0)));
        assertEquals(9, list.getCount());
        assertEquals("该机型已在对比列表中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void historyKeepsOneEntryPerMachineAndTypeAndShowsTwentyOfAType() throws Exception {
        // Twenty-five diggers, ids 1 to 25, are recorded.
        for (int i = 1; i <= 25; i++) {
            DataProvider.addHistoryList(RuntimeEnvironment.getApplication(), goods(i, 1));
        }
        // Adding id 3 of type 1 again is refused, while the same id as type 2 is accepted as a new
        // entry.
        assertFalse(DataProvider.addHistoryList(RuntimeEnvironment.getApplication(), goods(3, 1)));
        assertTrue(DataProvider.addHistoryList(RuntimeEnvironment.getApplication(), goods(3, 2)));
        TestExcavatorApp.forgetHistory();

        ListView diggers = (ListView) start(MachHistoryActivity.class, "machType", 1).findViewById(R.id.listView);
        // Only twenty of the twenty-five show, newest first, so 机型25 is at the top.
        assertEquals(20, diggers.getCount());
        assertEquals("机型25", ((MachGoods) diggers.getItemAtPosition(0)).getGood_name());
        assertEquals(1, ((ListView) start(MachHistoryActivity.class, "machType", 2).findViewById(R.id.listView)).getCount());
    }

    @Test
    public void aTypesCollectionPagesByTenAndMyCollectionDeletesEveryType() throws Exception {
        String uid = Harness.signIn().getUid();
        // Twelve machines are collected: ten from page 1, the first of page 2 and the loader L856,
        // all sent with mtype "1".
        List<MachGoods> picked = new ArrayList<MachGoods>(products("mtype", "1", "page", "1"));
        picked.add(products("mtype", "1", "page", "2").get(0));
        picked.add(product("L856"));
        for (MachGoods g : picked) {
            Harness.call(Constants.URL_COLLECT, "uid", uid, "mtype", "1", "gid", g.getGood_id(), "optype", "1");
        }
        MachCollectActivity mine = (MachCollectActivity) start(MachCollectActivity.class, "machType", 1);
        PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.listView);
        // The digger collection lists eleven, leaving out the loader; the first page holds ten and
        // paging is still on.
        awaitRows(list, 10);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());
        mine.onRefresh(list);
        // The second page holds the last row, so paging stops.
        awaitRows(list, 11);
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
        // The first machine collected is shown last, at index 10.
        assertEquals(picked.get(0).getGood_name(), MachineTest.item(list.getRefreshableView(), 10).getGood_name());
        click(mine, R.id.edit);
        click(mine, R.id.all);
        // Select all picks all eleven rows, and the delete button shows the count.
        assertEquals("删除(11)", text(mine, R.id.btn_del));
        click(mine, R.id.btn_del);
        awaitRows(list, 0);
        assertFalse(collected().contains("挖掘机"));

        // My collection lists every type and always deletes with machine type 1
        MyCollectActivity all = (MyCollectActivity) start(MyCollectActivity.class, "machType", 0);
        // Only the loader remains in the full collection, and deleting it empties the collection.
        awaitRows((PullToRefreshListView) all.findViewById(R.id.listView), 1);
        click(all, R.id.edit);
        click(all, R.id.all);
        click(all, R.id.btn_del);
        awaitRows((PullToRefreshListView) all.findViewById(R.id.listView), 0);
        assertFalse(collected().contains("装载机"));

        MyCollectActivity none = (MyCollectActivity) start(MyCollectActivity.class, "machType", 0);
        // An empty collection shows the no-data view and hides the edit button.
        Harness.idleUntil(() -> none.findViewById(R.id.nodata).isShown());
        assertFalse(none.findViewById(R.id.edit).isShown());
    }

    @Test
    public void withoutTheServersRatesTheCalculatorShowsOnlyTheDownPayment() throws Exception {
        MachGoods goods = product("E215");
        // The calculator opens with the server down, so it has no rates to work from.
        Harness.serverDown(() -> {
            try {
                MachCalculatorActivity calc = (MachCalculatorActivity) start(MachCalculatorActivity.class, "machine", goods);
                MachineTest.awaitToast("网络连接失败，请检查网络");
                // The down payment covers the full price of 184000, so the monthly payment shows
                // ￥0.0 and the total 0.00.
                assertEquals("￥184000 ￥184000 ￥0.0 0.00", text(calc, R.id.tv_shoufu) + " " + text(calc, R.id.tv_shoufu_total)
                        + " " + text(calc, R.id.tv_yuegong) + " " + text(calc, R.id.tv_total));
                click(calc, R.id.biyao_money);
                @SuppressWarnings("unchecked")
                List<NecessaryMoney> fees = (List<NecessaryMoney>) Harness.nextIntent(calc).getSerializableExtra("list");
                // The necessary-fees screen still receives five fees, each with a money value of
                // 0.
                assertEquals(5, fees.size());
                for (NecessaryMoney fee : fees) {
                    assertEquals(0, fee.getMoney());
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    private static MachGoods goods(int id, int type) {
        // Builds a MachGoods from JSON with "id", "name" and "mtype"; the name becomes 机型 followed
        // by the id, as read back through getGood_name.
        return JsonUtils.fromJson("{\"id\":\"" + id + "\",\"name\":\"机型" + id + "\",\"mtype\":" + type + "}", MachGoods.class);
    }

    private static void awaitRows(PullToRefreshListView list, int count) throws Exception {
        // Waits until the inner list shows exactly count rows, as counted by MachineTest.rows.
        Harness.idleUntil(() -> rows(list.getRefreshableView()) == count);
    }
}
