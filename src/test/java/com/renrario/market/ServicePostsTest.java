/*
 * Robolectric tests drive the Service tab and its rent-need, out-rent and used-machine screens end
 * to end. Posts are seeded by sending form fields straight to the server through Harness.call.
 * Screens are then opened through serviceTab, menu and open, or built directly, and tapped, typed
 * into and awaited with Harness.idleUntil instead of fixed sleeps. Shared helpers offset list
 * positions past the pull-to-refresh header, pick popup rows by their text, hand generated JPEGs
 * back as the photo picker's result and imitate a finger pulling up. State carries between steps
 * through the signed-in user in SharedHelper, the default EventBus, Harness's server and
 * Robolectric's record of the latest toast, dialog, popup and started intent, so each assertion
 * reads that record right after the tap that produces it.
 */
package com.renrario.market;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrario.market.activity.ChooseCityActivity;
import com.renrario.market.activity.GuideActivity;
import com.renrario.market.activity.LoginActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.fragment.ServiceFragment;
import com.renrario.market.activity.serviceactivity.MaintainListActivity;
import com.renrario.market.activity.serviceactivity.OutRentDetailActivity;
import com.renrario.market.activity.serviceactivity.OutRentEditActivity;
import com.renrario.market.activity.serviceactivity.OutRentListActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiListActivity;
import com.renrario.market.activity.serviceactivity.RentNeedDetailActivity;
import com.renrario.market.activity.serviceactivity.RentNeedEditActivity;
import com.renrario.market.activity.serviceactivity.RentNeedListActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineDetailActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineEditActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineListActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinListActivity;
import com.renrario.market.adapter.UploadImageAdapter;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.LoopPagerAdapter;
import com.renrario.market.entity.City;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.ServerImage;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.event.PublishServiceEvent;
import com.renrario.market.http.Constants;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.widget.photopicker.PhotoPickerActivity;
import com.ypy.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Service tab, and rent needs, out-rent and used machines published, listed, shown and
 * edited; then the rules under them: filters, paging, login, ids, form checks, errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicePostsTest {

    @Test
    public void serviceTabShowsBannersTheSixKindsAndTheLatestPosts() throws Exception {
        // Each seeded post carries this user's uid, since post puts it in front of the fields.
        UserInfo seller = Harness.signIn();
        // Eleven posts make one full page and one short page: the test expects ten on the first
        // load, and the eleventh is then read at index 10 after paging.
        for (int i = 1; i <= 11; i++) {
            post(Constants.URL_PUBLISH_TWO_HAND_MAC, seller, "city_id", "1", "machine_type_id", "101",
                    "brand_type", "卡特320-" + i, "details", "九成新，手续齐全", "price", "260000");
        }
        MainActivity main = serviceTab();
        View tab = tab(main);
        ListView list = (ListView) tab.findViewById(R.id.listView);
        // Posts come newest first, so row 0 is the post made in the last loop pass, number 11.
        Harness.idleUntil(() -> list.getAdapter().getCount() == 10);
        // The title joins the kind, the machine type and the brand; machine_type_id 101 as sent
        // above shows as 挖掘机.
        assertEquals("二手机 挖掘机 卡特320-11", ((ServerImpl) list.getItemAtPosition(0)).getTitle());
        RollPagerView banner = (RollPagerView) tab.findViewById(R.id.loop_view_pager);
        assertEquals(2, ((LoopPagerAdapter) banner.getViewPager().getAdapter()).getRealCount());

        GridView menu = (GridView) tab.findViewById(R.id.gridView);
        // Names and lists must stay in the grid's order, because index i is both the cell clicked
        // and the expected screen.
        String[] names = {"求租", "出租", "二手机", "求职", "招聘", "维修"};
        Class<?>[] lists = {RentNeedListActivity.class, OutRentListActivity.class, UsedMachineListActivity.class,
                QiuzhiListActivity.class, ZhaoPinListActivity.class, MaintainListActivity.class};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(menu.getAdapter().getView(i, null, menu), R.id.tv));
            // With a null view, performItemClick still reaches the grid's item listener with the
            // position and id given.
            menu.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen its own click started.
            assertEquals(lists[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // each pull loads the next page until a short one ends it; a further pull starts nothing
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.scrollView);
        // The loop ends only when the scroll view's mode is DISABLED, which the tab sets once a
        // page comes back short.
        while (scroll.getMode() != PullToRefreshBase.Mode.DISABLED) {
            int shown = list.getAdapter().getCount();
            pullUp(scroll);
            // Either outcome ends the wait, because the last page can add rows and disable paging
            // together, and the test must not hang on a count that never rises.
            Harness.idleUntil(() -> list.getAdapter().getCount() > shown
                    || scroll.getMode() == PullToRefreshBase.Mode.DISABLED);
        }
        // Index 10 holds the oldest seeded post, number 1, after the second page of one.
        assertEquals("二手机 挖掘机 卡特320-1", ((ServerImpl) list.getItemAtPosition(10)).getTitle());
        pullUp(scroll);
        // With paging disabled, the pull never starts a refresh, and the state stays RESET.
        assertEquals(PullToRefreshBase.State.RESET, scroll.getState());
        assertEquals(list.getAdapter().getCount(), list.getChildCount()); // every post is on the page

        // The tab's list is a plain ListView inside a scroll view, so index 0 is also the clicked
        // position.
        UsedMachineDetailActivity detail = open(main, list, 0, UsedMachineDetailActivity.class);
        assertEquals("二手机 挖掘机 卡特320-11", text(detail, R.id.title));
    }

    @Test
    public void aCityPickedAfterTheAppWasClosedReachesOnlyTheNewServiceTab() throws Exception {
        // A first MainActivity is taken through its whole life before the test opens the new one.
        ActivityController<MainActivity> closed = Robolectric.buildActivity(MainActivity.class).setup();
        closed.get().findViewById(R.id.radio2).performClick();
        // Two back presses are needed before the activity reports isFinishing; the test asserts
        // only the end state.
        closed.get().onBackPressed();
        closed.get().onBackPressed();
        assertTrue(closed.get().isFinishing());
        closed.pause().stop().destroy();
        MainActivity main = serviceTab();
        View tab = tab(main);
        tab.findViewById(R.id.tv_city).performClick();
        ChooseCityActivity choose = Harness.next(main, ChooseCityActivity.class);
        ((ListView) choose.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        // Idling runs the posted work that carries the choice back to the tab's label.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(City.getCity().getName(), text(tab, R.id.tv_city));
        // ShadowLog keeps every log line of this test, so any line under the "Event" tag from
        // either tab fails this check.
        assertEquals("[]", String.valueOf(ShadowLog.getLogsForTag("Event"))); // the closed tab heard nothing
    }

    @Test
    public void rentNeedIsPublishedListedShownPinnedAndEditedFromItsDetail() throws Exception {
        UserInfo other = Harness.signIn();
        post(Constants.URL_PUBLISH_RENT_INFO, other, "city_id", "1", "machine_type_id", "102",
                "brand_type", "柳工50", "details", "急需装载机一台");
        // Signing in again makes this user the current one, so the form prefills this user's
        // mobile and the new post belongs to this user.
        UserInfo me = Harness.signIn();
        RentNeedListActivity list = menu(serviceTab(), 0, RentNeedListActivity.class);
        tap(list, R.id.tv_pub_rent_info);
        RentNeedEditActivity edit = Harness.next(list, RentNeedEditActivity.class);
        assertEquals("北京 " + me.getMobile(), texts(edit, R.id.tv_city, R.id.et_phone));
        fillRentNeed(edit, "河北", "唐山", "三一SY215", "土方工程");
        type(edit, R.id.et_price, "30000");
        // The switch changes the price unit; its label later reads 元/班台.
        tap(edit, R.id.tv_click_switch);
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and the test expects the same toast
        // as for an empty field.
        type(edit, R.id.et_days, "3000000000");
        tap(edit, R.id.btn_publish);
        toast("请填写工期");
        type(edit, R.id.et_days, "3");
        tap(edit, R.id.btn_publish);
        // fillRentNeed typed the four characters 土方工程, one short of the five that the 5-100 rule
        // asks for; the next text has fourteen.
        toast("详细描述（5-100字）");
        type(edit, R.id.et_detailed_account, "唐山土方工程，需要两台挖掘机");
        tap(edit, R.id.btn_publish);
        toast("发布成功");
        assertTrue(edit.isFinishing());

        // The new post comes first and the one seeded by the other user second, newest first.
        ListView lv = rows(list, "求租 挖掘机 三一SY215");
        assertEquals("30000元/班台", row(lv, 0).getPrice());
        assertEquals("求租 装载机 柳工50", row(lv, 1).getTitle());
        RentNeedDetailActivity detail = open(list, lv, 0, RentNeedDetailActivity.class);
        // The name view holds a newline only once the detail has loaded, which is why the wait
        // keys on it.
        Harness.idleUntil(() -> text(detail, R.id.tv_name).contains("\n"));
        String mobile = me.getMobile();
        // The name keeps its first character and masks each of the rest (张三丰 gives 张**); the
        // mobile keeps three leading and four trailing digits around ****.
        assertEquals("张**\n" + mobile.substring(0, 3) + "****" + mobile.substring(7), text(detail, R.id.tv_name));
        // 2台 comes from et_num 2, 3月 from et_days 3, the date from the date helper and 月结 from
        // item 3 of the knot-style dialog.
        assertEquals("唐山 挖掘机 三一SY215 2台 3月 2027-03-01 月结 30000元/班台", texts(detail, R.id.tv_city,
                R.id.tv_type, R.id.tv_brand, R.id.tv_num, R.id.tv_worktime, R.id.tv_latest_time, R.id.tv_payment,
                R.id.price));
        tap(detail, R.id.tv_top);
        toast("置顶成功");

        tap(detail, R.id.tv_edit);
        RentNeedEditActivity again = Harness.next(detail, RentNeedEditActivity.class);
        // A form opened from a detail shows the rent_pub_linear02 section, and carries over the
        // brand and the price unit chosen at publish.
        assertEquals(View.VISIBLE, again.findViewById(R.id.rent_pub_linear02).getVisibility());
        assertEquals("三一SY215 元/班台", texts(again, R.id.et_specification, R.id.tv_click_switch));
        // status2 is the state that the list later names 已完工 through getStatusName(1).
        tap(again, R.id.status2);
        type(again, R.id.et_price, "28000");
        tap(again, R.id.btn_publish);
        toast("修改成功");
        // posts(lv) > 1 is checked first so that row is never read while the list is empty during
        // reload.
        Harness.idleUntil(() -> posts(lv) > 1 && "28000元/班台".equals(row(lv, 0).getPrice()));
        assertEquals("已完工", row(lv, 0).getStatusName(1));
    }

    @Test
    public void outRentIsPublishedWithPicturesAndEditedFromItsRow() throws Exception {
        // This seeded post has no pictures; the one published below lands above it, newest first.
        post(Constants.URL_PUBLISH_RENT, Harness.signIn(), "city_id", "1", "machine_type_id", "103", "brand_type", "无图");
        OutRentListActivity list = menu(serviceTab(), 1, OutRentListActivity.class);
        tap(list, R.id.tv_pub_rent_info);
        OutRentEditActivity edit = Harness.next(list, OutRentEditActivity.class);
        pick(edit, R.id.tv_type, "土方机械", "推土机");
        type(edit, R.id.et_specification, "山推SD16");
        type(edit, R.id.et_years, "2018");
        type(edit, R.id.et_rent_price, "25000");
        choose(edit, R.id.tv_knot_style, 0);
        type(edit, R.id.et_detailed_account, "车况良好，可带司机");
        type(edit, R.id.et_name, "赵六");
        tap(edit, R.id.btn_publish);
        // Every other field is filled, so the missing pictures alone cause this refusal.
        toast("请上传图片");
        // Cell 0 must open the picker in mode 1; two files come back, and the wait lets both
        // uploads finish.
        pickPictures(edit, 0, 1, 2);
        Harness.idleUntil(() -> pictures(edit).size() == 2);
        tap(edit, R.id.btn_publish);
        toast("发布成功");

        ListView lv = rows(list, "出租 推土机 山推SD16");
        assertEquals("25000元/月", row(lv, 0).getPrice());
        Harness.placeholderWhenRecycled(lv.getAdapter(), lv, lv.getHeaderViewsCount(), 1 + lv.getHeaderViewsCount());
        // The server id is kept to prove that the edit below updates this post and does not make a
        // new one.
        String sid = row(lv, 0).getServer_id();
        rowView(lv, 0).findViewById(R.id.tv_edit).performClick();
        OutRentEditActivity again = Harness.next(list, OutRentEditActivity.class);
        // The editor opened from a row loads the post's two pictures before anything is replaced.
        Harness.idleUntil(() -> pictures(again).size() == 2);
        assertEquals("2018", text(again, R.id.et_years));
        String first = pictures(again).get(0).getPic_id();
        String replaced = pictures(again).get(1).getPic_id();
        // Tapping the filled cell 1 opens the picker in mode 0, and the single file returned takes
        // that cell's place; cell 0 keeps its id.
        pickPictures(again, 1, 0, 1);
        Harness.idleUntil(() -> !replaced.equals(pictures(again).get(1).getPic_id()));
        String fresh = pictures(again).get(1).getPic_id();
        // An empty rent price is accepted on edit: the row then shows an empty price and the
        // detail shows the negotiable string.
        type(again, R.id.et_rent_price, "");
        tap(again, R.id.btn_publish);
        toast("修改成功");

        Harness.idleUntil(() -> posts(lv) > 0 && "".equals(row(lv, 0).getPrice()));
        assertEquals(sid, row(lv, 0).getServer_id());
        // The picture ids keep their cell order: the untouched first, then the new one.
        assertEquals(Arrays.asList(first, fresh), row(lv, 0).getPic_ids());
        OutRentDetailActivity detail = open(list, lv, 0, OutRentDetailActivity.class);
        RollPagerView pager = (RollPagerView) detail.findViewById(R.id.loop_view_pager);
        Harness.idleUntil(() -> ((LoopPagerAdapter) pager.getViewPager().getAdapter()).getRealCount() == 2);
        assertEquals("2018 " + detail.getString(R.string.negotiable1), texts(detail, R.id.tv_year, R.id.price));
    }

    @Test
    public void usedMachineIsPublishedWithPicturesShownAndCalled() throws Exception {
        Harness.signIn();
        UsedMachineListActivity list = menu(serviceTab(), 2, UsedMachineListActivity.class);
        tap(list, R.id.tv_pub_rent_info);
        UsedMachineEditActivity edit = Harness.next(list, UsedMachineEditActivity.class);
        pick(edit, R.id.tv_city, "山西", "大同");
        pick(edit, R.id.tv_type, "土方机械", "挖掘机");
        type(edit, R.id.et_specification, "小松PC200");
        type(edit, R.id.et_years, "2012");
        type(edit, R.id.et_used_hour, "8000");
        choose(edit, R.id.et_procedure_info, 0);
        type(edit, R.id.et_rent_price, "350000");
        type(edit, R.id.et_detailed_account, "原版原漆，手续齐全");
        type(edit, R.id.et_name, "钱七");
        // A ten-digit phone is refused with the please_input_phone toast; the eleven-digit one
        // below passes.
        type(edit, R.id.et_phone, "1391234567");
        // Three files fill the grid, and the delete button on cell 0 then drops one, leaving two
        // to upload with the post.
        pickPictures(edit, 0, 1, 3);
        Harness.idleUntil(() -> pictures(edit).size() == 3);
        GridView grid = (GridView) edit.findViewById(R.id.gridView);
        // The view comes fresh from the adapter, so its delete button acts on the adapter's data
        // and not on a laid-out child.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_del).performClick();
        assertEquals(2, pictures(edit).size());
        tap(edit, R.id.btn_publish);
        toast(edit.getString(R.string.please_input_phone));
        type(edit, R.id.et_phone, "13912345670");
        tap(edit, R.id.btn_publish);
        toast("发布成功");

        UsedMachineDetailActivity detail = open(list, rows(list, "二手机 挖掘机 小松PC200"), 0,
                UsedMachineDetailActivity.class);
        Harness.idleUntil(() -> text(detail, R.id.tv_used_hour).equals("8000"));
        // 钱七 shows as 钱*, and 13912345670 as 139****5670 under the masking rule above.
        assertEquals("大同 2012 手续齐全 350000 钱*\n139****5670", texts(detail, R.id.tv_city, R.id.tv_year,
                R.id.tv_procedure_info, R.id.price, R.id.tv_name));
        RollPagerView pager = (RollPagerView) detail.findViewById(R.id.loop_view_pager);
        assertEquals(2, ((LoopPagerAdapter) pager.getViewPager().getAdapter()).getRealCount());
        tap(detail, R.id.tv_phone);
        Intent call = shadowOf(detail).getNextStartedActivity();
        // The dial intent carries the number typed in the form as a tel: URI.
        assertEquals(Intent.ACTION_DIAL + " tel:13912345670", call.getAction() + " " + call.getDataString());
    }

    // ---- the rules under them ----

    @Test
    public void listsFilterByCityTypeAndStateAndPageAgainAfterEveryFilter() throws Exception {
        UserInfo user = Harness.signIn();
        // Each kind is checked in its own city, with the state name that kind's filter shows.
        filter(user, Constants.URL_PUBLISH_RENT_INFO, RentNeedListActivity.class, "邯郸", "求租中");
        filter(user, Constants.URL_PUBLISH_RENT, OutRentListActivity.class, "邢台", "空闲");
        filter(user, Constants.URL_PUBLISH_TWO_HAND_MAC, UsedMachineListActivity.class, "保定", "待出售");
    }

    /** Ten diggers and a loader in state 2 in the city: the list pages, narrows and widens again. */
    @SuppressWarnings("unchecked")
    private void filter(UserInfo user, String url, Class<? extends Activity> type, String city, String state1)
            throws Exception {
        // Passes 0 to 9 post diggers (type 101) in status 1; pass 10 posts one loader (type 102)
        // in status 2, eleven posts in the city.
        for (int i = 0; i < 11; i++) {
            post(url, user, "city_id", String.valueOf(cid(city)), "machine_type_id", i < 10 ? "101" : "102",
                    "status", i < 10 ? "1" : "2", "brand_type", "型号" + i, "details", "本地机械信息");
        }
        // The list is built directly, so its first load has no city filter and already holds at
        // least ten posts.
        Activity list = Robolectric.buildActivity(type).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_rent);
        ListView lv = ptr.getRefreshableView();
        Harness.idleUntil(() -> posts(lv) >= 10);
        pick(list, R.id.tv_city, "河北", city);
        // After the city is picked, the list reloads its first page: ten of the eleven posts.
        await(lv, 10);
        pullUp(ptr);
        await(lv, 11);
        // The tenth index is the last post to load, and its city must match the label, so page 2
        // also honours the filter.
        assertEquals(city + " " + city, text(list, R.id.tv_city) + " " + row(lv, 10).getCity());
        assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

        // Only the one loader is of type 装载机, so the list narrows to a single post.
        pick(list, R.id.tv_type, "土方机械", "装载机");
        await(lv, 1);
        // The loader has status 2, so the state picked here matches no post: the list hides and
        // nodata shows.
        pick(list, R.id.tv_state, state1);
        Harness.idleUntil(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ptr.getVisibility());
        pick(list, R.id.tv_state, "全部");
        await(lv, 1);
        pick(list, R.id.tv_type, "全部");
        await(lv, 10);
        ((PullToRefreshBase.OnRefreshListener<ListView>) list).onRefresh(ptr); // page 2 is on its way
        EventBus.getDefault().post(new PublishServiceEvent()); // when the list reloads from page 1
        Harness.idleUntil(() -> posts(lv) >= 10);
        // Exactly ten means the page-2 answer started before the reload did not stay appended;
        // eleven here would mean it had.
        assertEquals(10, posts(lv));
        pullUp(ptr);
        // Paging works again after the reload and brings back the eleventh post.
        await(lv, 11);
        pick(list, R.id.tv_city, "全部");
        Harness.idleUntil(() -> posts(lv) >= 10);
        assertEquals("全部 全部 全部", texts(list, R.id.tv_city, R.id.tv_type, R.id.tv_state));
        // Finishing ends this list before the next filter call builds another list of a different
        // kind.
        list.finish();
    }

    /**
     * Searches every province's cities by name and returns the first match's id.
     */
    private static int cid(String name) {
        for (Province p : Province.getProvinces()) {
            for (City c : p.getCitys()) {
                if (c.getName().equals(name)) {
                    return c.getCid();
                }
            }
        }
        // An unknown name fails the test here and names the city, before any post is sent.
        throw new AssertionError(name);
    }

    private static void await(ListView lv, int count) throws Exception {
        // Visibility is awaited as well as the count, because the no-data state hides the list
        // while its adapter can still hold rows.
        Harness.idleUntil(() -> posts(lv) == count && lv.getVisibility() == View.VISIBLE);
    }

    @Test
    public void callSmsAndPublishNeedALoginAndOnlyTheOwnerPinsAPost() throws Exception {
        UserInfo owner = Harness.signIn();
        post(Constants.URL_PUBLISH_RENT_INFO, owner, "city_id", "1", "machine_type_id", "103",
                "brand_type", "山推SD22", "details", "平整场地用推土机", "linkman", "周八", "phone", "13811112222");
        // Clearing the stored userinfo signs the app out for the rest of this screen flow.
        SharedHelper.getInstance().putString("userinfo", null);
        RentNeedListActivity list = Robolectric.buildActivity(RentNeedListActivity.class).setup().get();
        // The list still loads posts without a login; only the actions below need one.
        ListView lv = rows(list, "求租 推土机 山推SD22");
        tap(list, R.id.tv_pub_rent_info);
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        RentNeedDetailActivity detail = open(list, lv, 0, RentNeedDetailActivity.class);
        // The contact shown is the linkman and phone sent with the post, masked: 周八 gives 周*,
        // 13811112222 gives 138****2222.
        Harness.idleUntil(() -> text(detail, R.id.tv_name).equals("周*\n138****2222"));
        tap(detail, R.id.tv_phone);
        tap(detail, R.id.tv_message);
        // Call and message each start the login screen, and the two intents are taken off in the
        // order of the taps.
        for (int i = 0; i < 2; i++) {
            assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }

        // The user signed in here is a new one, not the owner, which the pin refusal below relies
        // on.
        Harness.signIn();
        tap(detail, R.id.tv_message);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:13811112222", sms.getDataString());
        // The SMS body is the sms_content string filled with the post's kind, 求租.
        assertEquals(detail.getString(R.string.sms_content, "求租"), sms.getStringExtra("sms_body"));
        tap(detail, R.id.tv_share);
        // Item 2 of the share dialog is the choice that leads to the 分享成功 toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        toast("分享成功");
        tap(detail, R.id.tv_top);
        toast("只能置顶自己发布的信息");
    }

    @Test
    public void aRowPinnedOrEditedFromTheListKeepsItsPostEvenBeforeItsDetailArrives() throws Exception {
        UserInfo me = Harness.signIn();
        // 临工L956 is posted second, so it is row 0 and 徐工XE60 is row 1 before pinning.
        for (String brand : new String[]{"徐工XE60", "临工L956"}) {
            post(Constants.URL_PUBLISH_RENT_INFO, me, "city_id", "1", "machine_type_id", "101",
                    "brand_type", brand, "details", "北京工地用车");
        }
        RentNeedListActivity list = Robolectric.buildActivity(RentNeedListActivity.class).setup().get();
        ListView lv = rows(list, "求租 挖掘机 临工L956");
        String sid = row(lv, 1).getServer_id();
        int count = posts(lv);
        // Pinning row 1 from the list moves that same post to the top.
        rowView(lv, 1).findViewById(R.id.tv_top).performClick();
        Harness.idleUntil(() -> sid.equals(row(lv, 0).getServer_id()));

        // Holding the server's monitor keeps its replies back, so the form is filled and sent
        // before the editor has the post's detail, and the edit must still reach the pinned post.
        synchronized (Harness.server) { // the stand-in answers nothing until the form is sent
            rowView(lv, 0).findViewById(R.id.tv_edit).performClick();
            RentNeedEditActivity edit = Harness.next(list, RentNeedEditActivity.class);
            fillRentNeed(edit, "北京", "北京", "徐工XE75", "北京工地用车半年");
            type(edit, R.id.et_phone, "13822223333");
            tap(edit, R.id.btn_publish);
        }
        toast("修改成功");
        Harness.idleUntil(() -> posts(lv) == count && "求租 挖掘机 徐工XE75".equals(row(lv, 0).getTitle()));
        // The edit keeps the pinned post's server id and stores the 3 days that fillRentNeed
        // typed.
        assertEquals(sid + " 3", row(lv, 0).getServer_id() + " " + row(lv, 0).getDays());

        // the out-rent, used-machine, job and repair editors send the row's getId(): the same post
        post(Constants.URL_PUBLISH_RENT, me, "city_id", "1", "machine_type_id", "101", "brand_type", "神钢SK75");
        OutRentListActivity rent = Robolectric.buildActivity(OutRentListActivity.class).setup().get();
        ListView out = rows(rent, "出租 挖掘机 神钢SK75");
        // For an out-rent row, getServer_id and getId must agree, or editing from the row would
        // address another post.
        assertEquals(row(out, 0).getServer_id(), row(out, 0).getId());
    }

    @Test
    public void theFormStopsAtItsFirstMissingFieldAndAtAYearBefore2000() throws Exception {
        Harness.signIn();
        OutRentEditActivity edit = Robolectric.buildActivity(OutRentEditActivity.class).setup().get();
        // Each tap stops at the first empty field, so the toasts arrive in the form's own check
        // order.
        tap(edit, R.id.btn_publish);
        toast("请选择机械类型");
        pick(edit, R.id.tv_type, "土方机械", "挖掘机");
        tap(edit, R.id.btn_publish);
        toast("请填写您的机械品牌及型号");
        type(edit, R.id.et_specification, "三一");
        // 20000000000 is above the int range and, like an empty field, gives the fill-in toast;
        // 1999 gives the range toast.
        type(edit, R.id.et_years, "20000000000");
        tap(edit, R.id.btn_publish);
        toast("请填写出厂年份");
        type(edit, R.id.et_years, "1999");
        tap(edit, R.id.btn_publish);
        toast("出厂年份必须为2000年以后");
        // 2000 is the lowest year accepted: the check moves on to the payment style.
        type(edit, R.id.et_years, "2000");
        tap(edit, R.id.btn_publish);
        toast("请选择结款方式");
        // After every refusal the form stays open.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void withTheServerDownTheTabAndListsShowNothingAndAForgottenLoginGetsNoPictures() throws Exception {
        Harness.signIn();
        // The steps run while Harness.serverDown holds the server down; their checked exceptions
        // are rethrown as AssertionError.
        Harness.serverDown(() -> {
            try {
                MainActivity main = serviceTab();
                View tab = tab(main);
                Harness.idleUntil(() -> tab.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
                // With no answer, the tab hides its list and shows nodata.
                assertEquals(View.GONE, tab.findViewById(R.id.listView).getVisibility());
                Activity list = menu(main, 1, OutRentListActivity.class);
                Harness.idleUntil(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
                toast(list.getString(R.string.error_network));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // the restarted stand-in has no post yet, and no longer knows the signed-in user
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.radio2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View empty = tab(again);
        Harness.idleUntil(() -> empty.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        UsedMachineEditActivity edit = Robolectric.buildActivity(UsedMachineEditActivity.class).setup().get();
        // Uploads are refused for the forgotten user, so the grid keeps none of the three files.
        pickPictures(edit, 0, 1, 2);
        toast("用户不存在，请重新登录");
        assertEquals(0, pictures(edit).size());
    }

    // ---- steps ----

    /** From the launcher to the main screen's Service tab. */
    private static MainActivity serviceTab() throws Exception {
        // Harness.launch starts the launcher, and Harness.tapStart moves the guide on to the main
        // screen.
        GuideActivity guide = Harness.next(Harness.launch(), GuideActivity.class);
        Harness.tapStart(guide);
        MainActivity main = Harness.next(guide, MainActivity.class);
        // radio2 selects the Service tab; idling lets the fragment be added and its first load be
        // requested.
        main.findViewById(R.id.radio2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View tab(MainActivity main) {
        // The tab's view is found through the attached ServiceFragment, so this works whichever
        // position the fragment holds.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ServiceFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no service tab");
    }

    /** Taps the service menu's entry at position and starts the screen it opens. */
    private static <T extends Activity> T menu(MainActivity main, int position, Class<T> type) throws Exception {
        ((GridView) tab(main).findViewById(R.id.gridView)).performItemClick(null, position, position);
        return Harness.next(main, type);
    }

    /** Publishes straight to the stand-in, as another phone would; keys and values alternate. */
    private static void post(String url, UserInfo user, String... fields) {
        // The uid pair goes first and the fields follow; for example ("city_id", "1") becomes
        // ["uid", uid, "city_id", "1"]. An odd number of fields would shift every later pair.
        String[] all = new String[fields.length + 2];
        all[0] = "uid";
        all[1] = user.getUid();
        System.arraycopy(fields, 0, all, 2, fields.length);
        // Only a reply that contains "success":true counts as a published post.
        assertTrue(Harness.call(url, all).contains("\"success\":true"));
    }

    /** Opens the popup from its label and taps the rows (R.id.tv) named, left list first. */
    private static void pick(Activity activity, int label, String... names) {
        tap(activity, label);
        // The popup is the latest one the application shadow saw, so it must be read right after
        // the label's tap.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = popup.getContentView();
        // A popup with listView1 has two columns: the first name goes to the left list and later
        // names to the right one.
        boolean two = content.findViewById(R.id.listView1) != null;
        for (int n = 0; n < names.length; n++) {
            ListView list = (ListView) content.findViewById(!two ? R.id.listView : n == 0 ? R.id.listView1 : R.id.listView2);
            int i = 0;
            // The rows are scanned in order by their R.id.tv text; a name not in the list runs the
            // index past the adapter's end.
            while (!names[n].equals(text(list.getAdapter().getView(i, null, list), R.id.tv))) {
                i++;
            }
            list.performItemClick(null, i, i);
        }
    }

    /** Picks the item of the list dialog that label opens. */
    private static void choose(Activity activity, int label, int item) {
        tap(activity, label);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static void date(Activity activity, int label, int year, int month, int day) {
        tap(activity, label);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument counts from 1 and DatePicker counts from 0, so 3 (March) is set as 2.
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling delivers the date set to the form before the next step reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        // The decor view covers the whole window, so ids anywhere in the activity's layout are
        // found.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of those views, joined by spaces. */
    private static String texts(Activity activity, int... ids) {
        StringBuilder sb = new StringBuilder();
        for (int id : ids) {
            // The separator goes only between texts: ("北京", mobile) gives "北京 " + mobile.
            sb.append(sb.length() == 0 ? "" : " ").append(text(activity, id));
        }
        return sb.toString();
    }

    /** Fills a rent need's form: digger in the city named, started 2027-03-01, paid monthly. */
    private static void fillRentNeed(Activity edit, String province, String city, String brand, String details) {
        // Province and city are picked in the two-column popup; the details are left to the
        // caller, since short ones fail the 5-character rule.
        pick(edit, R.id.tv_city, province, city);
        pick(edit, R.id.tv_type, "土方机械", "挖掘机");
        type(edit, R.id.et_specification, brand);
        type(edit, R.id.et_num, "2");
        type(edit, R.id.et_days, "3");
        date(edit, R.id.tv_latest_approach, 2027, 3, 1);
        // Item 3 of the knot-style dialog is the style that the detail shows as 月结.
        choose(edit, R.id.tv_knot_style, 3);
        type(edit, R.id.et_detailed_account, details);
        type(edit, R.id.et_name, "张三丰");
    }

    /** Taps a picture cell, checks the picker opens in that mode and hands it count new JPEG files. */
    private static void pickPictures(Activity editor, int cell, int mode, int count) throws Exception {
        ((GridView) editor.findViewById(R.id.gridView)).performItemClick(null, cell, cell);
        // The picker must be started for a result, or this lookup finds no intent.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The default of -1 makes a missing select_mode extra fail the check.
        assertEquals(mode, picker.getIntExtra("select_mode", -1));
        ArrayList<String> paths = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            File jpeg = File.createTempFile("pick", ".jpg");
            // Each file is a real 16x12 JPEG, so code that decodes the image gets a valid picture.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
            paths.add(jpeg.getPath());
        }
        // The result goes back through the editor's onActivityResult, with the paths in the
        // picker_result extra.
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("picker_result", paths));
    }

    /** The editor's pictures (the add cell left out). */
    private static List<ServerImage> pictures(Activity editor) {
        return ((UploadImageAdapter) ((GridView) editor.findViewById(R.id.gridView)).getAdapter()).getData();
    }

    private static void toast(String text) throws Exception {
        try {
            // The wait lasts until the latest toast holds this text; an older toast with the same
            // text already showing also satisfies it.
            Harness.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            // The message names the last toast seen, which shows which check the form stopped at.
            throw new AssertionError("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The list screen's posts, once the first has that title. */
    private static ListView rows(Activity list, String firstTitle) throws Exception {
        // List screens host their posts in lv_rent, a pull-to-refresh wrapper around the ListView
        // used here.
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_rent)).getRefreshableView();
        Harness.idleUntil(() -> posts(lv) > 0 && firstTitle.equals(row(lv, 0).getTitle()));
        return lv;
    }

    /** Posts in the list, its pull-to-refresh header and footer left out. */
    private static int posts(ListView lv) {
        // ListView counts include the wrapper's header and footer views; for example 13 with one
        // of each leaves 11 posts.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    private static ServerImpl row(ListView lv, int index) {
        // Post indexes are shifted past the header views to give list positions.
        return (ServerImpl) lv.getItemAtPosition(index + lv.getHeaderViewsCount());
    }

    /** The post's row as the list draws it. */
    private static View rowView(ListView lv, int index) {
        // The view is built fresh from the adapter, so its buttons act on that row's data even
        // when the row is off screen.
        return lv.getAdapter().getView(index + lv.getHeaderViewsCount(), null, lv);
    }

    /** Taps the post at index and starts the screen it opens. */
    private static <T extends Activity> T open(Activity list, ListView lv, int index, Class<T> type) throws Exception {
        // The header shift is applied before the click, as in row.
        int position = index + lv.getHeaderViewsCount();
        lv.performItemClick(null, position, position);
        return Harness.next(list, type);
    }

    /** Scrolls to the end and pulls up past it, as a finger does. */
    private static void pullUp(PullToRefreshBase<?> ptr) {
        View inner = ptr.getRefreshableView();
        if (inner instanceof ScrollView) {
            // Scrolling a ScrollView by its child's full height clamps at the bottom.
            inner.scrollTo(0, ((ScrollView) inner).getChildAt(0).getHeight());
        } else {
            ListView list = (ListView) inner;
            // The selection is the last post, found by leaving out the footer views.
            list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the list out
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // The finger starts 10 pixels above the bottom edge, inside the wrapper.
        int y = ptr.getHeight() - 10;
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Thirty moves of 20 pixels (20 to 600) carry the finger up 600 pixels, far enough for the
        // wrapper to count a pull.
        for (int dy = 20; dy <= 600; dy += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
        }
        // Lifting at the end of the drag releases the pull; all the events share one time stamp.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 600, 0));
    }
}
