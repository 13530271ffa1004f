/*
 * Robolectric tests that drive the home tab, choose-city screen, banners, photo zoom and city
 * picker dialog against the server started in Harness. Several tests seed SharedHelper keys such
 * as "city", "location_city" or "banner_1" before building MainActivity. The system property
 * "market.location.city" sets the located city and is cleared after each test. The last block
 * checks the adapter and caching rules behind those screens. Helpers poll the main looper through
 * Harness.idleUntil until a view shows the expected state.
 */
package com.renrario.market;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renrario.market.activity.ChooseCityActivity;
import com.renrario.market.activity.GuideActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.PhotoScale;
import com.renrario.market.activity.WebActivity;
import com.renrario.market.activity.fragment.HomeFragment;
import com.renrario.market.activity.fragment.MachHomeFragment;
import com.renrario.market.activity.fragment.MachTypeFragment;
import com.renrario.market.adapter.CityAdapter;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.LoopPagerAdapter;
import com.renrario.market.banner.hintview.ColorPointHintView;
import com.renrario.market.cityselect.DialogCityPickerView;
import com.renrario.market.entity.City;
import com.renrario.market.entity.Province;
import com.renrario.market.http.Constants;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.weiget.BladeView;
import com.renrario.market.weiget.ZoomImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home page, choose city, in-app web page, photo zoom and city picker dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeCityTest {

    /**
     * Stored as the "city" preference so a test starts with 天津 already picked.
     */
    private static final String TIANJIN = "{\"cid\":2,\"pid\":2,\"name\":\"天津\",\"pinyin\":\"tianjin\"}";

    @After
    public void tearDown() {
        // Without this, a located city set by one test would carry into the next; the located-row
        // test needs location to fail at first.
        System.clearProperty("market.location.city");
    }

    @Test
    public void homeShowsCityWeatherBannersAndOpensTypePagesInsideTheTab() throws Exception {
        // Set before launch so location gives 上海市; the home page is expected to show it as 上海.
        System.setProperty("market.location.city", "上海市");
        GuideActivity guide = Harness.next(Harness.launch(), GuideActivity.class);
        Harness.tapStart(guide);
        MainActivity main = Harness.next(guide, MainActivity.class);
        HomeFragment tab = homeTab(main);
        // The home page is the first child fragment of the home tab; type pages are added to the
        // same child manager.
        Fragment home = tab.getChildFragmentManager().getFragments().get(0);
        assertEquals("上海", text(home.getView(), R.id.tv_city));
        awaitText(home.getView(), R.id.tv_weather, "小雨 18~24℃");
        RollPagerView banners = awaitBanners(home.getView(), 2);
        assertEquals(View.VISIBLE, hint(banners).getVisibility());
        // The hint shows one point per banner, so 2 banners give 2 children.
        assertEquals(2, ((ViewGroup) hint(banners)).getChildCount());

        home.getView().findViewById(R.id.digger).performClick();
        // Opening a type page hides the home page rather than removing it; back then removes the
        // type page and shows home again.
        Fragment digger = awaitTypePage(tab, R.string.digger);
        assertTrue(home.isHidden());
        main.onBackPressed();
        Harness.idleUntil(() -> !digger.isAdded() && home.isVisible());

        home.getView().findViewById(R.id.loader).performClick();
        Fragment loader = awaitTypePage(tab, R.string.loader);
        // This page is closed through its own back button rather than the activity's back.
        loader.getView().findViewById(R.id.back).performClick();
        Harness.idleUntil(() -> !loader.isAdded() && home.isVisible());
        // No toast yet: the back that closed a type page did not trigger the exit notice.
        assertNull(ShadowToast.getLatestToast());

        // Back on the home page itself has no page to close: it only warns before exiting.
        main.onBackPressed();
        assertEquals(main.getString(R.string.exit_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void aPickedCityIsStoredAndTheHomePageShowsItAndItsWeather() throws Exception {
        // Picked city 天津 and located city 上海 are both stored. The weather shown must be 天津's, and
        // row 0 of the list is the located-city row.
        SharedHelper.getInstance().putString("city", TIANJIN);
        SharedHelper.getInstance().putString("location_city", "{\"cid\":73,\"pid\":9,\"name\":\"上海\",\"pinyin\":\"shanghai\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = homeTab(main).getChildFragmentManager().getFragments().get(0).getView();
        awaitText(home, R.id.tv_weather, "多云 13~24℃");
        home.findViewById(R.id.tv_city).performClick();
        ChooseCityActivity choose = Harness.next(main, ChooseCityActivity.class);
        ListView list = (ListView) choose.findViewById(R.id.listView);
        assertEquals(choose.getString(R.string.tv_location_city), text(list.getChildAt(0), R.id.tv_tag));
        assertEquals("上海", text(list.getChildAt(0), R.id.city));
        // All cities plus one row for the located city.
        assertEquals(Province.getAllCitys().size() + 1, list.getCount());

        // The letter bar jumps to the first city of a letter; a letter with no city leaves the list.
        touchLetter(choose, 'g');
        assertEquals("g", ((City) list.getItemAtPosition(list.getFirstVisiblePosition())).getSortLetters());
        assertEquals("f", ((City) list.getItemAtPosition(list.getFirstVisiblePosition() - 1)).getSortLetters());
        int atG = list.getFirstVisiblePosition();
        // No city starts with i, so the list stays where g left it.
        touchLetter(choose, 'i');
        assertEquals(atG, list.getFirstVisiblePosition());

        EditText input = (EditText) choose.findViewById(R.id.input);
        input.setText("xyz");
        // "xyz" matches no city; the located-city row is the one row left.
        assertEquals(1, list.getCount());
        input.setText("州");
        choose.findViewById(R.id.search).performClick();
        // Filtering runs on the search tap and also on each text change: 44 rows for "州", then 2
        // for "广州" with 广州 at position 1.
        assertEquals(44, list.getCount());
        input.setText("广州");
        assertEquals(2, list.getCount());
        // Picking 广州 must finish the screen, store it as the city and update the existing home
        // view, weather included.
        list.performItemClick(null, 1, 0);
        assertTrue(choose.isFinishing());
        assertEquals("广州", City.getCity().getName());
        assertEquals("广州", text(home, R.id.tv_city));
        awaitText(home, R.id.tv_weather, "阵雨 23~30℃");
    }

    @Test
    public void aBannerWithALinkOpensItInTheAppAndOneWithoutDoesNothing() throws Exception {
        SharedHelper.getInstance().putString("city", TIANJIN);
        offline(() -> {
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            RollPagerView fallback = awaitBanners(homeTab(offline).getView(), 1);
            assertEquals(View.GONE, hint(fallback).getVisibility());
            View page = currentPage(fallback);
            page.findViewById(R.id.image).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(offline).getNextStartedActivity());
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RollPagerView banners = awaitBanners(homeTab(main).getView(), 2);
        currentPage(banners).findViewById(R.id.image).performClick();
        WebActivity web = Harness.next(main, WebActivity.class);
        assertEquals("详情", text(web.getWindow().getDecorView(), R.id.activity_title));
        assertEquals(Harness.server.baseUrl() + "goods/3.html", loaded(web));

        ViewPager pager = banners.getViewPager();
        // Jumps without animation, then idles so layout moves the next page to the pager's scroll
        // position.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        currentPage(banners).findViewById(R.id.image).performClick();
        assertEquals(Harness.server.baseUrl() + "goods/20.html", loaded(Harness.next(main, WebActivity.class)));
    }

    @Test
    public void photoZoomAndCityPickerDialogOpenWithTheirLayouts() throws Exception {
        SharedHelper.getInstance().putString("city", TIANJIN);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PhotoScale.startIntent(main, Harness.server.baseUrl() + "img/goods/1.png");
        PhotoScale photo = Harness.next(main, PhotoScale.class);
        ZoomImageView image = (ZoomImageView) photo.findViewById(R.id.imv);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        assertTrue(photo.isFinishing());

        DialogCityPickerView dialog = new DialogCityPickerView(main);
        dialog.show();
        assertNotNull(dialog.btnCancelSelect);
        assertNotNull(dialog.btnConfirmSelect);
        // Province picker is the first child, city picker the second.
        NumberPicker provinces = (NumberPicker) dialog.cityPicker.getChildAt(0);
        NumberPicker citys = (NumberPicker) dialog.cityPicker.getChildAt(1);
        assertEquals("北京", provinces.getDisplayedValues()[0]);
        assertEquals("北京", citys.getDisplayedValues()[0]);
        // Two clicks on the province picker's first child are expected to leave 河北 selected, with
        // the city picker moved to 石家庄 and 11 cities (max index 10).
        provinces.getChildAt(0).performClick();
        provinces.getChildAt(0).performClick();
        assertEquals("河北", provinces.getDisplayedValues()[provinces.getValue()]);
        assertEquals("石家庄", citys.getDisplayedValues()[citys.getValue()]);
        assertEquals(10, citys.getMaxValue());
        dialog.close();
        assertFalse(dialog.isShowing());
        // A second close on a dismissed dialog is expected to pass without error.
        dialog.close();
    }

    // ---- the rules under them ----

    @Test
    public void cityListIsSortedByPinyinWithOneHeaderPerLetterAlsoOnReusedRows() {
        List<City> citys = Province.getAllCitys();
        CityAdapter adapter = new CityAdapter(RuntimeEnvironment.getApplication(), citys);
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(adapter.getItem(i - 1).getSortLetters().compareTo(adapter.getItem(i).getSortLetters()) <= 0);
        }
        int b = adapter.getPositionForSection("b");
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        View row = adapter.getView(b, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_tag).getVisibility());
        assertEquals("b", text(row, R.id.tv_tag));
        row = adapter.getView(b + 1, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.tv_tag).getVisibility());
        assertEquals(adapter.getItem(b + 1).getName(), text(row, R.id.city));
        row = adapter.getView(0, row, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_tag).getVisibility());
        assertEquals(-1, adapter.getPositionForSection("i"));
    }

    @Test
    public void theLocatedCityRowLocatesAgainAndKeepsAnEarlierChoice() throws Exception {
        SharedHelper.getInstance().putString("city", TIANJIN);
        ChooseCityActivity choose = Robolectric.buildActivity(ChooseCityActivity.class).setup().get();
        ListView list = (ListView) choose.findViewById(R.id.listView);
        // With no located city, row 0 shows the failed text; tapping it locates again and, on
        // failure, toasts and stays open.
        assertEquals(choose.getString(R.string.tv_location_failed), text(list.getChildAt(0), R.id.city));
        list.performItemClick(list.getChildAt(0), 0, 0);
        Harness.idleUntil(() -> "定位失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(choose.isFinishing());

        System.setProperty("market.location.city", "广州市");
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Once location works, the tap stores the located city and closes the screen, but the
        // picked city is still 天津.
        Harness.idleUntil(choose::isFinishing);
        assertTrue(SharedHelper.getInstance().getString("location_city", "").contains("广州"));
        assertEquals("天津", City.getCity().getName());
    }

    @Test
    public void cachedBannersShowAtOnceAndStayWhenTheServerIsDown() throws Exception {
        SharedHelper.getInstance().putString("city", TIANJIN);
        // Seeds the banner cache with a real server answer for pageid 1 before the server goes
        // down.
        SharedHelper.getInstance().putString("banner_1", Harness.call(Constants.URL_BANNERS, "pageid", "1"));
        offline(() -> {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View home = homeTab(main).getView();
            RollPagerView banners = (RollPagerView) home.findViewById(R.id.loop_view_pager);
            // The cached 2 banners must show at once, before any idling.
            assertEquals(2, ((LoopPagerAdapter) banners.getViewPager().getAdapter()).getRealCount());
            // Waits for the loading dialog to close, which means the failed request has finished;
            // the cache must still be showing then.
            Harness.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(2, ((LoopPagerAdapter) banners.getViewPager().getAdapter()).getRealCount());
            assertEquals(View.VISIBLE, hint(banners).getVisibility());
            assertEquals("", text(home, R.id.tv_weather));
        });
    }

    // ---- helpers ----

    private interface Body {
        /**
         * Like Runnable but may throw, so test bodies can call idleUntil.
         */
        void run() throws Exception;
    }

    private static void offline(Body body) {
        // Checked exceptions become AssertionError because Runnable cannot throw them;
        // Harness.serverDown restarts the server on the same port afterwards.
        Harness.serverDown(() -> {
            try {
                body.run();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /**
     * The first HomeFragment among the main activity's fragments.
     */
    private static HomeFragment homeTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no home tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void awaitText(View root, int id, String expected) throws Exception {
        // Polls until the text matches; Harness.idleUntil fails after 400 rounds with 20 ms sleeps
        // between them.
        Harness.idleUntil(() -> expected.equals(text(root, id)));
    }

    private static RollPagerView awaitBanners(View home, int count) throws Exception {
        RollPagerView banners = (RollPagerView) home.findViewById(R.id.loop_view_pager);
        // getRealCount counts banners without the pages the loop adapter adds.
        Harness.idleUntil(() -> ((LoopPagerAdapter) banners.getViewPager().getAdapter()).getRealCount() == count);
        return banners;
    }

    private static View hint(RollPagerView banners) {
        for (int i = 0; i < banners.getChildCount(); i++) {
            // The first ColorPointHintView among the banner view's children.
            if (banners.getChildAt(i) instanceof ColorPointHintView) return banners.getChildAt(i);
        }
        throw new AssertionError("no hint view");
    }

    /** The page the banner pager shows now. */
    private static View currentPage(RollPagerView banners) throws Exception {
        ViewPager pager = banners.getViewPager();
        View[] page = new View[1];
        Harness.idleUntil(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View child = pager.getChildAt(i);
                // The shown page is the laid-out child whose left edge equals the pager's scroll
                // position; polling waits until layout has happened.
                if (child.getWidth() > 0 && child.getLeft() == pager.getScrollX()) page[0] = child;
            }
            return page[0] != null;
        });
        return page[0];
    }

    private static Fragment awaitTypePage(HomeFragment tab, int title) throws Exception {
        Fragment[] page = new Fragment[1];
        Harness.idleUntil(() -> {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // The last visible MachTypeFragment; its title must match the button that opened
                // it.
                if (f instanceof MachTypeFragment && f.isVisible()) page[0] = f;
            }
            return page[0] != null;
        });
        assertEquals(tab.getString(title), text(page[0].getView(), R.id.activity_title));
        return page[0];
    }

    private static void touchLetter(Activity choose, char letter) throws Exception {
        BladeView blade = (BladeView) choose.findViewById(R.id.blade);
        // Waits for layout so the height is known.
        Harness.idleUntil(() -> blade.getHeight() > 0);
        // Middle of the letter's band, taking 26 equal bands: for g (index 6) at height 520, y =
        // 6.5 × 520 / 26 = 130.
        float y = (letter - 'a' + 0.5f) * blade.getHeight() / 26;
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String loaded(WebActivity web) {
        // The last URL the WebView was asked to load.
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
