/*
 * Exercises the machine catalog screens under Robolectric against the replies Harness serves. Each
 * test reaches the main screen through main(), opens a type page from the home tab with typePage,
 * waits on adapters with idleUntilShown or idleUntilNoData, taps cells with tap, and checks the
 * Intent or the next activity each tap produces. Paging is driven by pullUp, which calls the
 * screen's refresh listener itself; a list that has run out of pages is recognised by its mode
 * turning DISABLED. Offline cases wrap their steps in Harness.serverDown and check the bundled
 * banners or the answers cached in SharedHelper by an earlier online run.
 */
package com.renrario.market;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.activity.ChooseBrandBySerieActivity;
import com.renrario.market.activity.ChooseMachByBrandActivity;
import com.renrario.market.activity.ChooseMachByTonnageActivity;
import com.renrario.market.activity.MachDetailActivity;
import com.renrario.market.activity.MachMoreBrandActivity;
import com.renrario.market.activity.MachRankingActivity;
import com.renrario.market.activity.MachTypeActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.SearchMachActivity;
import com.renrario.market.activity.fragment.HomeFragment;
import com.renrario.market.activity.fragment.MachHomeFragment;
import com.renrario.market.activity.fragment.MachTypeFragment;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.LoopPagerAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachBrand;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.MachSeries;
import com.renrario.market.http.Constants;
import com.renrario.market.util.SharedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The machine type page, brands and products, search, ranking. */
@RunWith(RobolectricTestRunner.class)
public class MachCatalogTest {

    @Test
    public void typePageShowsBannersHotBrandsAndGridsAndEachCellOpensItsList() throws Exception {
        MainActivity main = main();
        // R.id.loader is the loader entry of the home tab; the page title must show the loader
        // string.
        final View page = typePage(main, R.id.loader).getView();
        assertEquals(main.getString(R.string.loader), text(page, R.id.activity_title));
        final GridView brands = (GridView) page.findViewById(R.id.gridView1);
        // Hot brands arrive asynchronously, so the test waits for all six before reading their
        // names.
        idleUntilShown(brands, 6);
        assertEquals(Arrays.asList("柳工", "临工", "卡特彼勒", "龙工", "徐工", "沃尔沃"), names(brands.getAdapter()));
        // The hot brand answer is cached under a key ending in the machine type, 2 for loaders,
        // which the offline test relies on.
        assertTrue(SharedHelper.getInstance().getString("HOT_BANDS_2", "").contains("临工"));
        // Banners are fetched separately from the brands, so the test waits until their answer is
        // cached before counting them.
        Harness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedHelper.getInstance().getString("banner_4", "").contains("img/banner/4_2.png");
            }
        });
        // getRealCount gives the number of banners themselves, not the looped page count the pager
        // scrolls through.
        assertEquals(2, banners(page).getRealCount());
        GridView series = (GridView) page.findViewById(R.id.gridView2);
        GridView tonnages = (GridView) page.findViewById(R.id.gridView3);
        assertEquals(Arrays.asList("国产", "外资"), names(series.getAdapter()));
        assertEquals(Arrays.asList("3T以下", "3-5T", "5T以上"), names(tonnages.getAdapter()));

        // Index 1 is 临工, brand id "22"; the loader type 2 travels with it as machType.
        tap(brands, 1);
        Intent intent = Harness.nextIntent(main);
        assertEquals(ChooseMachByBrandActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("22", ((MachBrand) intent.getSerializableExtra("brand")).getId());
        assertEquals(2, intent.getIntExtra("machType", 0));
        // Series index 1 is 外资, which has series id 6.
        tap(series, 1);
        intent = Harness.nextIntent(main);
        assertEquals(ChooseBrandBySerieActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(6, ((MachSeries) intent.getSerializableExtra("series")).getId());
        // Tonnage index 2 is 5T以上, which has id 9 and is sent under the "tonnage" extra.
        tap(tonnages, 2);
        intent = Harness.nextIntent(main);
        assertEquals(ChooseMachByTonnageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(9, ((MachSeries) intent.getSerializableExtra("tonnage")).getId());

        // Back closes the type page through a fragment transaction; idling the main looper lets it
        // run before visibility is checked.
        page.findViewById(R.id.back).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(home(main).isVisible());
        assertFalse(page.isShown());
    }

    @Test
    public void brandsOfASeriesMoreBrandsAndProductsOfABrandOrATonnageOpenTheirProducts() throws Exception {
        MainActivity main = main();
        View page = typePage(main, R.id.digger).getView();
        // Series index 3 on the digger page is 日系, shown as the path of the brand list it opens.
        tap((GridView) page.findViewById(R.id.gridView2), 3);
        ChooseBrandBySerieActivity bySeries = Harness.next(main, ChooseBrandBySerieActivity.class);
        assertEquals("日系", text(bySeries, R.id.path));
        PullToRefreshListView list = list(bySeries);
        idleUntilShown(list.getRefreshableView(), 4);
        assertEquals(Arrays.asList("小松", "日立", "神钢", "住友"), names(list));
        // A keyword matching nothing must switch the list to the no-data view.
        search(bySeries, "无此品牌");
        idleUntilNoData(bySeries);
        // The keyword is padded with spaces and still matches exactly one brand.
        search(bySeries, " 小松 ");
        idleUntilShown(list.getRefreshableView(), 1);
        tap(list.getRefreshableView(), 0);

        // The tapped brand's products open with the brand name as the path.
        ChooseMachByBrandActivity byBrand = Harness.next(bySeries, ChooseMachByBrandActivity.class);
        assertEquals("小松", text(byBrand, R.id.path));
        list = list(byBrand);
        idleUntilShown(list.getRefreshableView(), 2);
        assertEquals(Arrays.asList("小松 K70挖掘机", "小松 K350挖掘机"), names(list));
        search(byBrand, "K999");
        idleUntilNoData(byBrand);
        search(byBrand, "K350");
        idleUntilShown(list.getRefreshableView(), 1);
        // A match after an empty result hides the no-data view again.
        assertEquals(View.GONE, byBrand.findViewById(R.id.nodata).getVisibility());
        tap(list.getRefreshableView(), 0);
        // K350 is good id "17", and its row opens its detail screen.
        assertDetailOf("17", Harness.nextIntent(byBrand));

        // Tonnage index 3 on the digger page is 20-30T; that list holds products from several
        // brands.
        tap((GridView) page.findViewById(R.id.gridView3), 3);
        ChooseMachByTonnageActivity byTonnage = Harness.next(main, ChooseMachByTonnageActivity.class);
        assertEquals("20-30T", text(byTonnage, R.id.path));
        list = list(byTonnage);
        idleUntilShown(list.getRefreshableView(), 8);
        assertTrue(names(list).containsAll(Arrays.asList("三一 E215挖掘机", "神钢 SK210挖掘机", "住友 SH200挖掘机")));
        tap(list.getRefreshableView(), 7);
        // The expected id is read from the same row, since that list's order is not fixed by the
        // test.
        assertDetailOf(row(list, 7).getGood_id(), Harness.nextIntent(byTonnage));
        search(byTonnage, "K999");
        idleUntilNoData(byTonnage);

        // More brands shows ten per page; pulling up adds the last two, and the short page ends
        // paging.
        page.findViewById(R.id.tv_more).performClick();
        MachMoreBrandActivity more = Harness.next(main, MachMoreBrandActivity.class);
        list = list(more);
        idleUntilShown(list.getRefreshableView(), 10);
        assertEquals("三一", names(list).get(0));
        pullUp(more, list);
        idleUntilShown(list.getRefreshableView(), 12);
        assertEquals(Arrays.asList("神钢", "住友"), names(list).subList(10, 12));
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
        search(more, "无此品牌");
        idleUntilNoData(more);
        search(more, "住友");
        idleUntilShown(list.getRefreshableView(), 1);
        tap(list.getRefreshableView(), 0);
        // Picking a brand there opens its products and finishes the more-brands screen, as checked
        // next.
        byBrand = Harness.next(more, ChooseMachByBrandActivity.class);
        assertTrue(more.isFinishing());
        idleUntilShown(list(byBrand).getRefreshableView(), 1);
        assertEquals("住友 SH200挖掘机", names(list(byBrand)).get(0));
    }

    @Test
    public void searchByKeywordAndFilterPopupsPagedByPullingUp() throws Exception {
        MainActivity main = main();
        // With no keyword or filter, search pages through all diggers: 10, then 20, then 21, after
        // which paging stops.
        typePage(main, R.id.digger).getView().findViewById(R.id.search).performClick();
        SearchMachActivity search = Harness.next(main, SearchMachActivity.class);
        PullToRefreshListView list = list(search);
        idleUntilShown(list.getRefreshableView(), 10);
        pullUp(search, list);
        idleUntilShown(list.getRefreshableView(), 20);
        pullUp(search, list);
        idleUntilShown(list.getRefreshableView(), 21);
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());

        EditText input = (EditText) search.findViewById(R.id.input);
        input.setText("三一");
        // The keyboard's search action also runs the search, not only the search button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idleUntilShown(list.getRefreshableView(), 4);
        // Series index 1 is 国产, which still leaves the same four 三一 machines.
        pick(search, R.id.tv_series, 1);
        idleUntilShown(list.getRefreshableView(), 4);
        assertEquals("国产", text(search, R.id.tv_series));
        // Price index 4 is 200万以上, which no 三一 machine reaches, so no data shows.
        pick(search, R.id.tv_price, 4);
        idleUntilNoData(search);
        assertEquals("200万以上", text(search, R.id.tv_price));
        // Picking price index 1 replaces the previous price filter instead of stacking on it,
        // leaving E60 and E75.
        pick(search, R.id.tv_price, 1);
        idleUntilShown(list.getRefreshableView(), 2);
        assertEquals(Arrays.asList("三一 E60挖掘机", "三一 E75挖掘机"), names(list));
        // Tonnage index 1 narrows the two to one row, and the list is visible again.
        pick(search, R.id.tv_tonnage, 1);
        idleUntilShown(list.getRefreshableView(), 1);
        assertEquals(View.VISIBLE, list.getVisibility());
        tap(list.getRefreshableView(), 0);
        // The single remaining machine has good id "1".
        assertDetailOf("1", Harness.nextIntent(search));
    }

    @Test
    public void aNewSearchAfterAShortOnePagesAgainOnMoreBrandsAndSearch() throws Exception {
        MainActivity main = main();
        View page = typePage(main, R.id.digger).getView();
        page.findViewById(R.id.tv_more).performClick();
        MachMoreBrandActivity more = Harness.next(main, MachMoreBrandActivity.class);
        PullToRefreshListView list = list(more);
        idleUntilShown(list.getRefreshableView(), 10);
        // A one-row result disables paging; clearing the keyword and getting ten rows back has to
        // enable it again, or pullUp's mode check would fail.
        search(more, "住友");
        idleUntilShown(list.getRefreshableView(), 1);
        search(more, "");
        idleUntilShown(list.getRefreshableView(), 10);
        pullUp(more, list);
        idleUntilShown(list.getRefreshableView(), 12);

        page.findViewById(R.id.search).performClick();
        SearchMachActivity search = Harness.next(main, SearchMachActivity.class);
        list = list(search);
        idleUntilShown(list.getRefreshableView(), 10);
        EditText input = (EditText) search.findViewById(R.id.input);
        // The same must hold on the search screen: 三一 gives four rows, an empty keyword gives ten,
        // then a pull loads twenty.
        for (String keyword : new String[]{"三一", ""}) {
            input.setText(keyword);
            input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idleUntilShown(list.getRefreshableView(), keyword.isEmpty() ? 10 : 4);
        }
        pullUp(search, list);
        idleUntilShown(list.getRefreshableView(), 20);
    }

    @Test
    public void rankingPagedByViewsARetriedFailedPageAndARowOpensItsDetail() throws Exception {
        MainActivity main = main();
        typePage(main, R.id.digger).getView().findViewById(R.id.ranking).performClick();
        final MachRankingActivity ranking = Harness.next(main, MachRankingActivity.class);
        final PullToRefreshListView list = list(ranking);
        idleUntilShown(list.getRefreshableView(), 10);
        // The expected first page is fetched from the same ranking service, so names are not
        // written into the test.
        assertEquals(rankingNames(1), names(list));
        // A pull with the server down must show the network toast and leave the ten rows as they
        // are.
        Harness.serverDown(new Runnable() {
            @Override
            public void run() {
                pullUp(ranking, list);
                awaitToast(ranking.getString(R.string.error_network));
            }
        });
        assertEquals(10, names(list).size());
        // The next pull asks for page 2 again, so the failed page is retried rather than skipped.
        pullUp(ranking, list);
        idleUntilShown(list.getRefreshableView(), 20);
        assertEquals(rankingNames(2), names(list).subList(10, 20));
        pullUp(ranking, list);
        // Page 3 holds one row, which ends paging at 21.
        idleUntilShown(list.getRefreshableView(), 21);
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
        tap(list.getRefreshableView(), 1);
        assertDetailOf(row(list, 1).getGood_id(), Harness.nextIntent(ranking));
    }

    @Test
    public void offlineTheTypePageShowsBundledBannersThenTheLastAnswersAndListsShowNoData() throws Exception {
        final MainActivity main = main();
        Harness.serverDown(new Runnable() {
            @Override
            public void run() {
                // Offline, the type page shows the network toast, two bundled banners starting
                // with banner_project1, and no brand grid adapter yet.
                View page = typePage(main, R.id.digger).getView();
                awaitToast(main.getString(R.string.error_network));
                assertEquals(2, banners(page).getRealCount());
                assertEquals(R.drawable.banner_project1, firstBanner(page));
                assertNull(((GridView) page.findViewById(R.id.gridView1)).getAdapter());
                // A tonnage cell still opens its list, which has nothing to show offline.
                tap((GridView) page.findViewById(R.id.gridView3), 0);
                try {
                    ChooseMachByTonnageActivity byTonnage = Harness.next(main, ChooseMachByTonnageActivity.class);
                    idleUntilNoData(byTonnage);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                page.findViewById(R.id.back).performClick();
            }
        });
        // Back online, the page loads eight digger brands and caches the banner answer before the
        // page is closed.
        View page = typePage(main, R.id.digger).getView();
        idleUntilShown((GridView) page.findViewById(R.id.gridView1), 8);
        Harness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedHelper.getInstance().getString("banner_3", "").contains("img/banner/3_1.png");
            }
        });
        page.findViewById(R.id.back).performClick();
        Harness.serverDown(new Runnable() {
            @Override
            public void run() {
                // The toast from the first offline round is cleared so awaitToast waits for a new
                // one.
                ShadowToast.reset();
                View page = typePage(main, R.id.digger).getView();
                // The brands are counted before the toast arrives, so they come from the cache
                // written in the online round.
                assertEquals(8, names(((GridView) page.findViewById(R.id.gridView1)).getAdapter()).size());
                awaitToast(main.getString(R.string.error_network));
                assertEquals(2, banners(page).getRealCount());
                // The two banners now come from the cached answer rather than the bundled
                // pictures.
                assertNotEquals(R.drawable.banner_project1, firstBanner(page));
            }
        });
    }

    @Test
    public void typeScreenIsTheSamePageWithOneBundledBannerOffline() throws Exception {
        final MainActivity main = main();
        Harness.serverDown(new Runnable() {
            @Override
            public void run() {
                // The standalone type screen shows the same page; offline it has a single bundled
                // banner, waji.
                MachTypeActivity.startIntent(main, MachTypeActivity.MACHTYPE_DIGGER);
                try {
                    MachTypeActivity screen = Harness.next(main, MachTypeActivity.class);
                    awaitToast(main.getString(R.string.error_network));
                    View page = screen.findViewById(android.R.id.content);
                    assertEquals(1, banners(page).getRealCount());
                    assertEquals(R.drawable.waji, firstBanner(page));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        MachTypeActivity.startIntent(main, MachTypeActivity.MACHTYPE_LOADER);
        MachTypeActivity screen = Harness.next(main, MachTypeActivity.class);
        assertEquals(main.getString(R.string.loader), text(screen, R.id.activity_title));
        GridView brands = (GridView) screen.findViewById(R.id.gridView1);
        idleUntilShown(brands, 6);
        assertEquals(Arrays.asList("国产", "外资"), names(((GridView) screen.findViewById(R.id.gridView2)).getAdapter()));
        // Index 2 of the loader brands is id "25"; this screen sends isCompareFrom 0, and the
        // default of -1 would show if it were missing.
        tap(brands, 2);
        Intent intent = Harness.nextIntent(screen);
        assertEquals(ChooseMachByBrandActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("25", ((MachBrand) intent.getSerializableExtra("brand")).getId());
        assertEquals(0, intent.getIntExtra("isCompareFrom", -1));
    }

    @Test
    public void searchFilterAllDropsThatFilterAndLoadersHaveTheirOwnRanges() throws Exception {
        MainActivity main = main();
        typePage(main, R.id.loader).getView().findViewById(R.id.search).performClick();
        SearchMachActivity search = Harness.next(main, SearchMachActivity.class);
        PullToRefreshListView list = list(search);
        // Nine loaders fit on one page, so paging is disabled at once.
        idleUntilShown(list.getRefreshableView(), 9);
        assertEquals(PullToRefreshBase.Mode.DISABLED, list.getMode());
        // Price index 1 leaves two loaders, G930 and Z820.
        pick(search, R.id.tv_price, 1);
        idleUntilShown(list.getRefreshableView(), 2);
        assertEquals(Arrays.asList("临工 G930装载机", "龙工 Z820装载机"), names(list));
        // Tonnage index 3 reads back as 5T以上; combined with the price filter it matches nothing.
        pick(search, R.id.tv_tonnage, 3);
        idleUntilNoData(search);
        // Price index 0 is 全部, which drops the price filter while the tonnage filter stays, giving
        // five rows.
        pick(search, R.id.tv_price, 0);
        idleUntilShown(list.getRefreshableView(), 5);
        assertEquals("全部", text(search, R.id.tv_price));
        assertEquals("5T以上", text(search, R.id.tv_tonnage));
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** The main screen as the launcher reaches it once the guide has been seen and a city chosen. */
    private static MainActivity main() throws Exception {
        // A stored city keeps the city prompt away, and the current version code in VERSION_CODE
        // makes the launch skip the guide, as a repeat launch does.
        SharedHelper.getInstance().putString("city", "{\"cid\":1,\"pid\":1,\"name\":\"北京\",\"pinyin\":\"beijing\"}");
        SharedHelper.getInstance().putInt("VERSION_CODE", ExcavatorApp.getInstance().getVersionCode());
        return Harness.next(Harness.launch(), MainActivity.class);
    }

    /**
     * The home page sits inside HomeFragment's child fragments, not in the activity's own fragment
     * manager.
     */
    private static MachHomeFragment home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (child instanceof MachHomeFragment) {
                        return (MachHomeFragment) child;
                    }
                }
            }
        }
        // Failing with AssertionError reports a missing page as a test failure at this point.
        throw new AssertionError("no home page");
    }

    /** Taps the digger or loader entry of the home tab and gives the type page it opens. */
    private static MachTypeFragment typePage(MainActivity main, int entry) {
        // The click commits a fragment transaction; idling the main looper runs it before the
        // fragments are searched, and only a visible type page is taken.
        MachHomeFragment home = home(main);
        home.getView().findViewById(entry).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof MachTypeFragment && f.isVisible()) {
                return (MachTypeFragment) f;
            }
        }
        throw new AssertionError("no type page");
    }

    private static LoopPagerAdapter banners(View page) {
        return (LoopPagerAdapter) ((RollPagerView) page.findViewById(R.id.loop_view_pager)).getViewPager().getAdapter();
    }

    /** The picture the first banner shows before any download: a bundled one, or the placeholder. */
    private static int firstBanner(View page) {
        // getView builds the first banner's view; its ImageView drawable records the resource it
        // was created from, read through its shadow.
        ViewGroup pager = (ViewGroup) page.findViewById(R.id.loop_view_pager);
        ImageView image = (ImageView) banners(page).getView(pager, 0).findViewById(R.id.image);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /**
     * Two overloads read a TextView's text, one under a view root and one under an activity.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Names of the brands, products or series an adapter shows, headers left out. */
    private static List<String> names(ListAdapter adapter) {
        // Items that are not brands, products or series add no name, so the count only covers
        // those entities; a null adapter gives an empty list.
        List<String> names = new ArrayList<String>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MachBrand) {
                names.add(((MachBrand) item).getBrand_name());
            } else if (item instanceof MachGoods) {
                names.add(((MachGoods) item).getGood_name());
            } else if (item instanceof MachSeries) {
                names.add(((MachSeries) item).getName());
            }
        }
        return names;
    }

    private static List<String> names(PullToRefreshListView list) {
        return names(list.getRefreshableView().getAdapter());
    }

    /**
     * Waits through Harness.idleUntil until exactly count names show; a null adapter reads as
     * zero, so the wait continues until an adapter is set.
     */
    private static void idleUntilShown(final AdapterView<? extends ListAdapter> view, final int count) throws Exception {
        Harness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return names(view.getAdapter()).size() == count;
            }
        });
    }

    /** Taps the index-th item (headers not counted). */
    private static void tap(AdapterView<? extends ListAdapter> view, int index) {
        // A PullToRefreshListView's inner ListView counts header rows in its positions, so they
        // are added to the index; a GridView has none.
        int position = index + (view instanceof ListView ? ((ListView) view).getHeaderViewsCount() : 0);
        // The item view is fetched from the adapter and the position doubles as the row id passed
        // to the click listener.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private static PullToRefreshListView list(Activity screen) {
        return (PullToRefreshListView) screen.findViewById(R.id.listView);
    }

    private static MachGoods row(PullToRefreshListView list, int index) {
        ListView view = list.getRefreshableView();
        // The header count is added so index 0 is the first product row.
        return (MachGoods) view.getItemAtPosition(index + view.getHeaderViewsCount());
    }

    /** Types a keyword into the list's search box and taps search. */
    private static void search(Activity screen, String keyword) {
        ((EditText) screen.findViewById(R.id.input)).setText(keyword);
        // R.id.search is the screen's search button beside the input box.
        screen.findViewById(R.id.search).performClick();
    }

    /** Pulls a list up past its end: the widget then calls its refresh listener, the screen. */
    @SuppressWarnings("unchecked")
    private static void pullUp(Activity screen, PullToRefreshListView list) {
        // A pull is only allowed while paging is on, so a pull on a finished list fails the test
        // instead of doing nothing.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, list.getMode());
        ((PullToRefreshBase.OnRefreshListener<ListView>) screen).onRefresh(list);
    }

    /** Opens a filter tab's popup, checks its tab line shows, and picks the index-th cell. */
    private static void pick(Activity screen, int tab, int index) {
        screen.findViewById(tab).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Each filter tab has its own line: series uses line1, price line2 and any other tab
        // line3.
        int line = tab == R.id.tv_series ? R.id.line1 : tab == R.id.tv_price ? R.id.line2 : R.id.line3;
        assertEquals(View.VISIBLE, screen.findViewById(line).getVisibility());
        // Picking a cell must close the popup and hide that tab's line again.
        tap((GridView) popup.getContentView().findViewById(R.id.gridView), index);
        assertFalse(popup.isShowing());
        assertEquals(View.GONE, screen.findViewById(line).getVisibility());
    }

    private static void idleUntilNoData(final Activity screen) throws Exception {
        Harness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // No data counts only when the nodata view is visible and the list is gone
                // together.
                return screen.findViewById(R.id.nodata).getVisibility() == View.VISIBLE
                        && list(screen).getVisibility() == View.GONE;
            }
        });
    }

    /**
     * Checked exceptions are wrapped in AssertionError so the wait can run inside a Runnable.
     */
    private static void awaitToast(final String text) {
        try {
            Harness.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return text.equals(ShadowToast.getTextOfLatestToast());
                }
            });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The detail screen receives the picked machine as a MachGoods under "machine".
     */
    private static void assertDetailOf(String id, Intent intent) {
        assertEquals(MachDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, ((MachGoods) intent.getSerializableExtra("machine")).getGood_id());
    }

    /** The digger ranking page as the stand-in gives it now. */
    private static List<String> rankingNames(int page) {
        // Calls the ranking service directly for the given page with mtype "1", the digger type
        // this test opens.
        JsonResult<List<MachGoods>> result = JsonResult.parse(
                Harness.call(Constants.URL_GOODS_RANK, "mtype", "1", "page", String.valueOf(page)),
                new TypeToken<JsonResult<List<MachGoods>>>() {
                }.getType());
        List<String> names = new ArrayList<String>();
        for (MachGoods goods : result.getResult()) {
            names.add(goods.getGood_name());
        }
        return names;
    }
}
