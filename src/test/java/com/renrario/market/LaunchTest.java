/*
 * Drives the app launch through Harness and checks which screen comes next. The location fix is
 * supplied through the system property "market.location.city", and the chosen city is kept in
 * SharedHelper under "city" as JSON with cid, pid, name and pinyin. Each step passes the previous
 * screen and the expected class to Harness.next. A first launch reaches GuideActivity, a second
 * reaches MainActivity directly, and a failed version check still lets the launch go on.
 */
package com.renrario.market;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;

import com.renrario.market.activity.ChooseCityActivity;
import com.renrario.market.activity.GuideActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.entity.City;
import com.renrario.market.util.SharedHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
/** Launch: splash, guide on first run, main screen with its tabs, city prompt, back twice to exit. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // System properties are process-wide, so clearing the fix after each test keeps one test's
        // city out of the next.
        System.clearProperty("market.location.city");
    }

    @Test
    public void firstRunShowsGuideOnceAndStoresTheLocatedCity() throws Exception {
        // The located name carries the trailing 市, so "上海市" is expected to be stored as "上海".
        System.setProperty("market.location.city", "上海市");
        GuideActivity guide = Harness.next(Harness.launch(), GuideActivity.class);
        assertEquals("上海", City.getCity().getName());
        // The located city is also recorded under "location_city", separate from the chosen city.
        assertTrue(SharedHelper.getInstance().getString("location_city", "").contains("上海"));

        // The guide pager has three pages.
        assertEquals(3, ((ViewPager) guide.findViewById(R.id.viewpager)).getAdapter().getCount());
        Harness.tapStart(guide);
        MainActivity main = Harness.next(guide, MainActivity.class);
        assertTrue(((RadioButton) main.findViewById(R.id.radio1)).isChecked());
        // A city was located, so the main screen does not ask the user to choose one.
        assertNull(Harness.dialog(R.string.location_massage));

        // A second launch skips the guide and goes straight to the main screen.
        Harness.next(Harness.launch(), MainActivity.class);
    }

    @Test
    public void aChosenCityIsKeptOverTheLocatedOne() throws Exception {
        // A city chosen earlier, 天津, is stored before launch; the location fix of 上海 must not
        // replace it.
        SharedHelper.getInstance().putString("city", "{\"cid\":2,\"pid\":2,\"name\":\"天津\",\"pinyin\":\"tianjin\"}");
        System.setProperty("market.location.city", "上海市");
        Harness.next(Harness.launch(), GuideActivity.class);
        assertEquals("天津", City.getCity().getName());
        assertTrue(SharedHelper.getInstance().getString("location_city", "").contains("上海"));
    }

    @Test
    public void withNoLocationFixTheMainScreenAsksForACity() throws Exception {
        // No property is set here, so there is no location fix and no city gets stored.
        Harness.next(Harness.launch(), GuideActivity.class);
        assertEquals("", SharedHelper.getInstance().getString("city", ""));
        // The main screen is built directly rather than through the guide, with the city still
        // empty.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt's confirm button has to open the city chooser.
        Harness.dialog(R.string.location_massage).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ChooseCityActivity.class.getName(), Harness.nextIntent(main).getComponent().getClassName());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // A stored city keeps the city prompt from appearing over the back-press checks.
        SharedHelper.getInstance().putString("city", "{\"cid\":1,\"pid\":1,\"name\":\"北京\",\"pinyin\":\"beijing\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The first back press only shows the exit notice and leaves the activity running.
        assertEquals(main.getString(R.string.exit_notice), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press straight after the first finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedVersionCheckStillLaunches() {
        // The launch runs with the server unreachable; checked exceptions are wrapped in
        // AssertionError because Runnable.run cannot throw them.
        Harness.serverDown(new Runnable() {
            @Override
            public void run() {
                try {
                    Harness.next(Harness.launch(), GuideActivity.class);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
    }
}
