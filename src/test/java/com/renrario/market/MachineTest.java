/*
 * Drives the machine screens end to end under Robolectric: each test builds activities with real
 * intents, clicks views, runs the main looper until replies from Harness.server arrive, then
 * checks views, toasts, started intents and the data the server holds. The static helpers carry
 * the shared steps: product fetches a catalog entry through the search endpoint, open starts the
 * detail screen with it and waits for its three loads, and click, idle and awaitToast advance the
 * looper. Collection, compare list and histories carry over between screens opened within a test,
 * so the steps inside a test depend on their order. Signing in through Harness changes what later
 * clicks do.
 */
package com.renrario.market;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.activity.CalculatorChooseItemActivity;
import com.renrario.market.activity.CalculatorNecessaryMoneyActivity;
import com.renrario.market.activity.ImagePagerActivity;
import com.renrario.market.activity.LoginActivity;
import com.renrario.market.activity.MachCalculatorActivity;
import com.renrario.market.activity.MachCompareActivity;
import com.renrario.market.activity.MachCompareWebActivity;
import com.renrario.market.activity.MachDetailActivity;
import com.renrario.market.activity.MachHistoryActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.MyCollectActivity;
import com.renrario.market.activity.MyHistoryActivity;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.http.Constants;
import com.ypy.eventbus.EventBus;

import org.robolectric.shadows.ShadowAlertDialog;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.Serializable;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Machine detail, collect, compare, loan calculator, histories, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MachineTest {

    /**
     * Checks that the web tab is shown first and the parameter tab can be switched to. Opening the
     * banner goes to the image pager, and the dial and SMS buttons send a signed-out user to
     * login. After Harness.signIn, the same clicks produce ACTION_DIAL and ACTION_SENDTO intents
     * on the dealer number.
     */
    @Test
    public void detailShowsImagesPricesBothTabsAndReachesTheDealer() throws Exception {
        MachDetailActivity detail = open(product("E215"));
        assertEquals("三一 E215挖掘机", text(detail, R.id.activity_title));
        assertEquals("98万", text(detail, R.id.tv_cprice));
        assertEquals("92万", text(detail, R.id.tv_mprice));
        assertTrue(Integer.parseInt(text(detail, R.id.tv_vcount)) > 530);
        // image_url is a web page, so its tab shows first
        assertTrue(((RadioButton) detail.findViewById(R.id.radio_1)).isChecked());
        WebView web = (WebView) detail.findViewById(R.id.webView);
        assertTrue(((View) web.getParent()).isShown());
        // The web tab loads goods/3.html from the server base URL, so this product's id is 3; the
        // compare URL further down relies on that id.
        assertEquals(Harness.server.baseUrl() + "goods/3.html", shadowOf(web).getLastLoadedUrl());

        // The second tab shows two parameter groups; the first group's row 1 carries a name and a
        // value, joined here by a space.
        click(detail, R.id.radio_2);
        assertTrue(((RadioButton) detail.findViewById(R.id.radio2)).isChecked());
        LinearLayout params = (LinearLayout) detail.findViewById(R.id.layout);
        assertTrue(params.isShown());
        assertEquals(2, params.getChildCount());
        assertEquals("基本参数", text(params.getChildAt(0), R.id.tv));
        ListView group = (ListView) params.getChildAt(0).findViewById(R.id.listView);
        // Builds row 1 straight from the adapter rather than relying on the nested list's laid-out
        // children.
        View volume = group.getAdapter().getView(1, null, group);
        assertEquals("斗容量 1.00m³", text(volume, R.id.tv_name) + " " + text(volume, R.id.tv_value));

        ViewPager images = ((RollPagerView) detail.findViewById(R.id.loop_view_pager)).getViewPager();
        // Moves the banner one page forward without animation, then idles so the scroll settles
        // before shown() finds the visible page. Tapping that page opens the image pager at index
        // 1, shown as 2/3.
        images.setCurrentItem(images.getCurrentItem() + 1, false);
        idle();
        shown(images).performClick();
        ImagePagerActivity pager = Harness.next(detail, ImagePagerActivity.class);
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("2/3", text(pager, R.id.indicator));

        click(detail, R.id.tv_phone);
        // nextIntent only inspects the started intent; the login screen itself is not built here.
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent(detail).getComponent().getClassName());
        Harness.signIn();
        click(detail, R.id.tv_phone);
        Intent call = Harness.nextIntent(detail);
        assertEquals(Intent.ACTION_DIAL + " tel:4008001001", call.getAction() + " " + call.getDataString());
        click(detail, R.id.tv_message);
        Intent sms = Harness.nextIntent(detail);
        assertEquals(Intent.ACTION_SENDTO + " smsto:4008001001", sms.getAction() + " " + sms.getDataString());
    }

    @Test
    public void shareSendsTheMachinesNamePictureAndPage() throws Exception {
        // Two products are shared in turn, so the log line is checked against each one's own name,
        // page and image rather than fixed values.
        for (String keyword : new String[]{"E215", "E75"}) {
            MachGoods goods = product(keyword);
            MachDetailActivity detail = open(goods);
            click(detail, R.id.tv_share);
            // Item 2 of the share board is QQ, matching the item list asserted in MineTest.
            // awaitToast resets toasts, so the second pass waits for a fresh success toast.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
            awaitToast("分享成功");
            List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareAction");
            String page = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
            // Expected log line: the target, the name, a null field, the detail page last loaded
            // in the WebView, and the first image under img/goods/<good_id>_1.png.
            assertEquals("share to QQ: " + goods.getGood_name() + " | null | " + page + " | "
                            + Harness.server.baseUrl() + "img/goods/" + goods.getGood_id() + "_1.png",
                    shared.get(shared.size() - 1).msg);
        }
    }

    @Test
    public void collectNeedsLoginThenMyCollectionListsOpensAndDeletes() throws Exception {
        MachDetailActivity digger = open(product("E215"));
        click(digger, R.id.tv_collect);
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent(digger).getComponent().getClassName());
        Harness.signIn();
        click(digger, R.id.tv_collect);
        awaitToast("收藏成功");
        // Collecting the same machine a second time reports it as already collected instead of
        // adding a duplicate, so the collection holds exactly two machines.
        MachDetailActivity loader = open(product("L856"));
        click(loader, R.id.tv_collect);
        awaitToast("收藏成功");
        click(loader, R.id.tv_collect);
        awaitToast("已收藏");

        MyCollectActivity mine = Harness.next(mineTab(R.id.tv_collect), MyCollectActivity.class);
        ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listView)).getRefreshableView();
        // The list fills asynchronously and rows() leaves out the pull-to-refresh header, so
        // waiting for 2 means both collected machines have arrived.
        Harness.idleUntil(() -> rows(list) == 2);
        // L856, collected last, comes first in the list.
        assertEquals("柳工 L856装载机", item(list, 0).getGood_name());
        // The position is offset by the header count because performItemClick counts header views.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("柳工 L856装载机", text(Harness.next(mine, MachDetailActivity.class), R.id.tv_name));

        // In edit mode, deleting with nothing ticked only warns. Ticking E215's box raises the
        // button count to 1, and the delete brings it back to 0.
        click(mine, R.id.edit);
        click(mine, R.id.btn_del);
        assertEquals("请选择删除项", ShadowToast.getTextOfLatestToast());
        row(list, "三一 E215挖掘机").findViewById(R.id.box).performClick();
        assertEquals("删除(1)", text(mine, R.id.btn_del));
        click(mine, R.id.btn_del);
        Harness.idleUntil(() -> rows(list) == 1);
        assertEquals("删除(0)", text(mine, R.id.btn_del));
        // collected() asks the server directly, so these checks prove the delete reached the
        // server and not only the list.
        assertFalse(collected().contains("E215"));
        assertTrue(collected().contains("L856"));
        // A long press on the remaining row opens a confirm dialog; its positive button deletes
        // L856.
        list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idleUntil(() -> rows(list) == 0);
        assertFalse(collected().contains("L856"));
    }

    @Test
    public void compareCountsOnTheBadgePicksRemovesAndOpensTheComparePage() throws Exception {
        // The compare badge stays hidden until a machine is added. Adding the same machine twice
        // keeps the count at 1.
        MachDetailActivity first = open(product("E215"));
        assertFalse(first.findViewById(R.id.contrast).isShown());
        click(first, R.id.layout_vs);
        assertEquals("已加入对比", ShadowToast.getTextOfLatestToast());
        assertEquals("1", badge(first));
        click(first, R.id.layout_vs);
        assertEquals("该机型已在对比列表中", ShadowToast.getTextOfLatestToast());
        assertEquals("1", badge(first));
        // The compare list is shared by every detail screen: once E60 and E75 join, the first
        // screen's badge also reads 3.
        click(open(product("E60")), R.id.layout_vs);
        MachDetailActivity last = open(product("E75"));
        click(last, R.id.layout_vs);
        assertEquals("3", badge(last));
        assertEquals("3", badge(first));
        // On L856's screen the compare entry stays hidden even with three machines in the list.
        assertFalse(open(product("L856")).findViewById(R.id.contrast).isShown());

        click(last, R.id.contrast);
        MachCompareActivity compare = Harness.next(last, MachCompareActivity.class);
        ListView list = (ListView) compare.findViewById(R.id.listView);
        // Removing E60 on the compare screen lowers the badge of the detail screen behind it to 2.
        row(list, "三一 E60挖掘机").findViewById(R.id.image_del).performClick();
        assertEquals(2, list.getCount());
        assertEquals("2", badge(last));
        // With nothing selected, the compare button starts no screen; two item clicks then select
        // both remaining rows.
        click(compare, R.id.btn_compare);
        assertNull(shadowOf(compare).getNextStartedActivity());
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 0);
        assertEquals("已选择2/2", text(compare, R.id.tv_count));

        click(compare, R.id.btn_compare);
        MachCompareWebActivity page = Harness.next(compare, MachCompareWebActivity.class);
        assertEquals("机型对比", text(page, R.id.activity_title));
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // ids=2,3 are the two remaining machines, and while signed out the URL has no uid. The
        // page is then fetched from the server to confirm it names exactly the two selected
        // machines.
        assertTrue(url, url.startsWith(Constants.URL_MACH_COMPARE + "?ids=2,3&mtype=1&city_id=1&"));
        assertFalse(url.contains("&uid="));
        String html = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(html.contains("三一 E75挖掘机") && html.contains("三一 E215挖掘机") && !html.contains("E60"));

        // After signing in, the next compare request ends with the uid parameter.
        String uid = Harness.signIn().getUid();
        click(compare, R.id.btn_compare);
        assertTrue(Harness.nextIntent(compare).getStringExtra("url").endsWith("&uid=" + uid));
    }

    @Test
    public void calculatorTakesTheServersRatesAndThePickedRatioAndYears() throws Exception {
        MachDetailActivity detail = open(product("E215"));
        click(detail, R.id.layout_cal);
        MachCalculatorActivity calc = Harness.next(detail, MachCalculatorActivity.class);
        // The calculator starts from the detail's 92万 price as 920000, with a 20% down payment:
        // 920000 × 0.2 = 184000. It then waits until the required-fees figure from the server is
        // no longer 0.
        assertEquals("920000", text(calc, R.id.tv_price));
        assertEquals("￥184000", text(calc, R.id.tv_shoufu));
        Harness.idleUntil(() -> !"0".equals(text(calc, R.id.tv_biyao_mony)));

        click(calc, R.id.shoufu_bili);
        // Position 1 of the eight ratios is 30%, and position 3 of the eight terms is 2 years.
        pick(calc, "选择首付比例", 1);
        click(calc, R.id.daikuan_year);
        pick(calc, "选择贷款年限", 3);
        assertEquals("30% 2年", text(calc, R.id.tv_shoufu_bili) + " " + text(calc, R.id.tv_daikuan_year));

        EditText price = (EditText) calc.findViewById(R.id.tv_price);
        // An empty price gives a zero down payment and leaves only the fixed fees in the total:
        // 800 + 500 + 2400 = 3700.
        price.setText("");
        assertEquals("￥0", text(calc, R.id.tv_shoufu));
        // the fees that do not depend on the price: notary, credit check, GPS for 2 years
        assertEquals("3700.00", text(calc, R.id.tv_total));
        // For 100000 at 30% over 2 years, the down payment is 30000 and the fees are 1400 + 800 +
        // 500 + 2400 + 3500 = 8600, so 30000 + 8600 + 3000 insurance = 41600 up front. The total
        // equals 24 × 3067.86 + 30000 + 3000 + 8600 − 3500 = 111728.64.
        price.setText("100000");
        assertEquals("￥30000", text(calc, R.id.tv_shoufu));
        assertEquals("8600", text(calc, R.id.tv_biyao_mony));
        assertEquals("3000", text(calc, R.id.tv_baoxian_money));
        assertEquals("￥41600", text(calc, R.id.tv_shoufu_total));
        assertEquals("￥3067.86", text(calc, R.id.tv_yuegong));
        assertEquals("111728.64", text(calc, R.id.tv_total));

        click(calc, R.id.biyao_money);
        // Each fee row is built from the adapter and joined as "name amount;" so the whole list is
        // compared as one string.
        ListView fees = (ListView) Harness.next(calc, CalculatorNecessaryMoneyActivity.class).findViewById(R.id.listView);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < fees.getCount(); i++) {
            View row = fees.getAdapter().getView(i, null, fees);
            shown.append(text(row, R.id.tv_name)).append(' ').append(text(row, R.id.tv_money)).append(';');
        }
        assertEquals("融资管理费 1400;合同公证费 800;资信调查费 500;GPS管理费 2400;贷款保证金 3500;", shown.toString());
    }

    @Test
    public void historiesListBrowsedMachinesPerTypeAndOnTheMineTab() throws Exception {
        // With nothing browsed yet, the digger history (machType 1) shows its no-data view.
        assertTrue(start(MachHistoryActivity.class, "machType", 1).findViewById(R.id.nodata).isShown());
        // Opening and finishing each detail screen records a visit; E215 is opened twice.
        for (String name : new String[]{"E215", "L856", "E75", "E215"}) {
            open(product(name)).finish();
        }
        Activity diggers = start(MachHistoryActivity.class, "machType", 1);
        ListView list = (ListView) diggers.findViewById(R.id.listView);
        // Type 1 lists E75, then E215, with the repeated E215 appearing once; type 2 holds only
        // L856.
        assertEquals(2, list.getCount());
        assertEquals("三一 E75挖掘机", ((MachGoods) list.getItemAtPosition(0)).getGood_name());
        assertEquals("三一 E215挖掘机", ((MachGoods) list.getItemAtPosition(1)).getGood_name());
        list.performItemClick(null, 1, 1);
        assertEquals("三一 E215挖掘机", text(Harness.next(diggers, MachDetailActivity.class), R.id.tv_name));
        assertEquals(1, ((ListView) start(MachHistoryActivity.class, "machType", 2).findViewById(R.id.listView)).getCount());

        // The Mine history lists all three machines across both types, with L856 at position 1.
        MyHistoryActivity mine = Harness.next(mineTab(R.id.tv_history), MyHistoryActivity.class);
        ListView all = (ListView) mine.findViewById(R.id.listView);
        assertEquals(3, all.getCount());
        assertEquals("柳工 L856装载机", ((MachGoods) all.getItemAtPosition(1)).getGood_name());
        all.performItemClick(null, 1, 1);
        assertEquals("柳工 L856装载机", text(Harness.next(mine, MachDetailActivity.class), R.id.tv_name));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** A product as the catalog lists hand it on (SearchProduct), found by a word of its name. */
    static MachGoods product(String keyword) {
        // Takes the first hit on page 1 of the keyword search, so each keyword must bring the
        // wanted machine up first.
        return products("keyword", keyword, "page", "1").get(0);
    }

    /**
     * Parameters alternate name and value as passed to Harness.call; the TypeToken keeps the
     * generic list type for Gson.
     */
    static List<MachGoods> products(String... params) {
        return JsonResult.<List<MachGoods>>parse(Harness.call(Constants.URL_SEARCH_PRODUCT, params),
                new TypeToken<JsonResult<List<MachGoods>>>() {
                }.getType()).getResult();
    }

    /** Opens the detail screen with the intent the lists send, and waits for its detail. */
    static MachDetailActivity open(MachGoods goods) throws Exception {
        // Each of the view count, a banner page and a parameter group arrives by its own request.
        // Tests read all three right after open returns, so it waits for all of them.
        MachDetailActivity detail = (MachDetailActivity) start(MachDetailActivity.class, "machine", goods);
        Harness.idleUntil(() -> text(detail, R.id.tv_vcount).length() > 0
                && ((RollPagerView) detail.findViewById(R.id.loop_view_pager)).getViewPager().getChildCount() > 0
                && ((LinearLayout) detail.findViewById(R.id.layout)).getChildCount() > 0);
        return detail;
    }

    static Activity start(Class<? extends Activity> screen, String key, Serializable value) {
        // Runs the activity through setup (create, start, resume) with the single extra in its
        // starting intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the Mine tab of the main screen and taps one of its rows. */
    private static MainActivity mineTab(int row) {
        // radio3 switches to the Mine tab before the row is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.radio3);
        click(main, row);
        return main;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs queued main-looper work so the click's effects are visible to the next assertion.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void awaitToast(String text) throws Exception {
        // Resets once the toast matches, so a later wait for the same text cannot pass on this
        // toast.
        Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** The shown row of a list whose name is text. */
    static View row(ListView list, String text) {
        // Idles first so the list has laid out its children. Only rows currently laid out are
        // searched, and a row's name view is tv_name or else tv.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View name = row.findViewById(R.id.tv_name) != null ? row.findViewById(R.id.tv_name) : row.findViewById(R.id.tv);
            if (name != null && text.equals(((TextView) name).getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    static int rows(ListView list) {
        // Counts data rows only, leaving out header and footer views such as the pull-to-refresh
        // header.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static MachGoods item(ListView list, int i) {
        return (MachGoods) list.getItemAtPosition(list.getHeaderViewsCount() + i);
    }

    /** The collection the stand-in keeps for the signed-in user. */
    static String collected() {
        // Returns the server's raw reply for the signed-in user, so callers test it with contains
        // on a model name. A user must be signed in.
        return Harness.call(Constants.URL_HISTORY, "uid", ExcavatorApp.getInstance().getUserInfo().getUid(),
                "sign", "1", "page", "1");
    }

    private static String badge(MachDetailActivity detail) {
        // The badge is the contrast view's sibling at index 1; when hidden, this returns null.
        TextView badge = (TextView) ((ViewGroup) detail.findViewById(R.id.contrast).getParent()).getChildAt(1);
        return badge.isShown() ? badge.getText().toString() : null;
    }

    /** The page of the pager the user sees. */
    private static View shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The visible page is the one whose left edge equals the pager's scroll offset.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page shown");
    }

    private static void pick(MachCalculatorActivity calc, String title, int position) throws Exception {
        // The choice screen must show the expected title and eight options, and must finish once
        // an item is picked.
        CalculatorChooseItemActivity choose = Harness.next(calc, CalculatorChooseItemActivity.class);
        assertEquals(title, text(choose, R.id.activity_title));
        ListView list = (ListView) choose.findViewById(R.id.listView);
        assertEquals(8, list.getCount());
        list.performItemClick(null, position, position);
        assertTrue(choose.isFinishing());
    }
}
