/*
 * Robolectric tests that drive the job-seeking, recruiting and repair screens and the My
 * publishing page against the server that Harness provides. Each test seeds posts straight through
 * the publish URLs, opens activities with Robolectric, then drives them with the helpers at the
 * bottom: taps, text filling, popup picks, and fake photo-picker results. Waits go through
 * Harness.idleUntil, because list, detail and publish replies arrive asynchronously. The signed-in
 * user is shared state: Harness.signIn or login set it before a screen reads it, and every tap
 * that expects a toast clears the last toast first.
 */
package com.renrario.market;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.activity.LoginActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.MyPublishActivity;
import com.renrario.market.activity.serviceactivity.MaintainDetailActivity;
import com.renrario.market.activity.serviceactivity.MaintainEditActivity;
import com.renrario.market.activity.serviceactivity.MaintainListActivity;
import com.renrario.market.activity.serviceactivity.OutRentListActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiDetailActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiEditActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiListActivity;
import com.renrario.market.activity.serviceactivity.RentNeedListActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineListActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinDetailActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinEditActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinListActivity;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.LoopPagerAdapter;
import com.renrario.market.adapter.UploadImageAdapter;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.ServerImage;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.event.PublishServiceEvent;
import com.renrario.market.http.Constants;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.widget.photopicker.PhotoPickerActivity;
import com.ypy.eventbus.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job seeking, recruiting and repair posts (list, detail, publish, edit) and My publishing. */
@RunWith(RobolectricTestRunner.class)
public class JobPostsTest {

    /**
     * Runs before every test, so a test fails at once if Harness has no server instead of failing
     * later inside a screen.
     */
    @Before
    public void standInFirst() {
        // market.server is set when Harness loads, which must come before anything reads Constants
        assertNotNull(Harness.server);
    }

    /**
     * Covers the whole job-seeking path: the form rejects a bad phone, then a form without
     * pictures, and publishes on the third try. The new post then heads the list, and its detail
     * shows the masked contact, the years, the price and both pictures.
     */
    @Test
    public void jobSeekingIsPublishedWithPicturesAndShownWithItsYears() throws Exception {
        // The returned user both owns the seeded post and is the mobile number the form is
        // expected to prefill.
        UserInfo me = Harness.signIn();
        // Type 4 picks the job-seeking publish URL in seed, and this older post makes the list
        // hold at least two rows once the new one is added.
        seed(4, me, "city_id", "4", "machine_type_id", "102", "brand_type", "柳工ZL50", "work_year", "3",
                "details", "三年装载机经验", "linkman", "李四", "phone", "13900000001");
        QiuzhiListActivity list = open(QiuzhiListActivity.class);
        tap(list, R.id.tv_pub_rent_info);
        QiuzhiEditActivity edit = Harness.next(list, QiuzhiEditActivity.class);
        // The form prefills the phone from the signed-in user, which is why the next fill has to
        // overwrite it to reach the phone check.
        assertEquals(me.getMobile(), text(edit, R.id.et_phone));
        // Left row 3, then right row 1, of the city popup; the next assertion expects the field to
        // read 唐山 afterwards.
        pick(edit, R.id.tv_city, 3, 1);
        pick(edit, R.id.tv_type, 1, 0);
        assertEquals("唐山", text(edit, R.id.tv_city));
        // The phone here has only ten digits, so the first publish stops at the phone check.
        fill(edit, R.id.et_specification, "三一SY75", R.id.et_years, "5", R.id.et_rent_price, "8000",
                R.id.et_detailed_account, "五年挖机驾驶经验，能吃苦", R.id.et_name, "张师傅", R.id.et_phone, "1380013800");
        tapToast(edit, R.id.btn_publish, edit.getString(R.string.please_input_phone));
        fill(edit, R.id.et_phone, "13800138000");
        tapToast(edit, R.id.btn_publish, "请上传图片");
        // Cell 0 with mode 1 asks the picker for two files; the form must now hold the two
        // uploaded pictures.
        pictures(edit, 0, 1, "a", "b");
        tapToast(edit, R.id.btn_publish, "发布成功");
        // A successful publish closes the form.
        assertTrue(edit.isFinishing());

        // The list reloads after publishing, and the newest post is expected first, so row 0 must
        // carry the new model.
        awaitTitle(list, R.id.lv_rent, "三一SY75");
        assertTrue(count(list, R.id.lv_rent) >= 2);
        // The monthly price is shown with a suffix: 8000 becomes 8000元/月.
        assertEquals("8000元/月", text(row(list, R.id.lv_rent, 0), R.id.tv_price));
        tapRow(list, R.id.lv_rent, 0);
        final QiuzhiDetailActivity detail = Harness.next(list, QiuzhiDetailActivity.class);
        // The detail fills its fields from a server reply, so the check waits for the years field
        // (5 becomes 5年) before reading anything else.
        until(() -> "5年".equals(text(detail, R.id.tv_year)));
        // The contact is masked: the name keeps its first character, and the phone keeps its first
        // three and last four digits, so 13800138000 shows as 138****8000.
        assertEquals("张**\n138****8000", text(detail, R.id.tv_name));
        assertEquals("8000元/月", text(detail, R.id.price));
        assertEquals("挖掘机", text(detail, R.id.tv_type));
        assertEquals(2, pictures(detail));
    }

    /**
     * Recruiting requires a minimum years value, takes a start date from a date dialog, and later
     * lets the owner end the post from its detail page.
     */
    @Test
    public void recruitingIsPublishedWithAStartDateThenEndedFromItsDetail() throws Exception {
        UserInfo me = Harness.signIn();
        seed(5, me, "city_id", "5", "machine_type_id", "101", "brand_type", "小松PC200", "work_year", "1",
                "details", "招熟练挖机司机", "linkman", "王五", "phone", "13900000002");
        final ZhaoPinListActivity list = open(ZhaoPinListActivity.class);
        tap(list, R.id.tv_pub_rent_info);
        final ZhaoPinEditActivity edit = Harness.next(list, ZhaoPinEditActivity.class);
        pick(edit, R.id.tv_city, 3, 2);
        pick(edit, R.id.tv_type, 1, 0);
        fill(edit, R.id.et_specification, "卡特336", R.id.et_price, "9000",
                R.id.et_detailed_account, "工地长期招挖机司机，包吃住", R.id.et_name, "赵经理");
        // Everything but the years is filled, so the years check is the one that fires.
        tapToast(edit, R.id.btn_publish, "请填写您对最低工龄的要求");
        fill(edit, R.id.et_years, "2");
        tap(edit, R.id.tv_latest_approach);
        // Tapping the date field shows a DatePickerDialog, which is fetched as the latest dialog.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month argument 2 appears as the third month in the
        // text field.
        date.updateDate(2026, 2, 1);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> "2026-03-01".equals(text(edit, R.id.tv_latest_approach)));
        tapToast(edit, R.id.btn_publish, "发布成功");

        awaitTitle(list, R.id.lv_rent, "卡特336");
        assertTrue(count(list, R.id.lv_rent) >= 2);
        tapRow(list, R.id.lv_rent, 0);
        final ZhaoPinDetailActivity detail = Harness.next(list, ZhaoPinDetailActivity.class);
        until(() -> "2年".equals(text(detail, R.id.tv_num)));
        assertEquals("2026-03-01", text(detail, R.id.tv_worktime));
        assertEquals("9000元/月", text(detail, R.id.price));
        // tv_edit on the detail opens the edit form for this post with its values loaded, as the
        // years check below shows.
        tap(detail, R.id.tv_edit);
        ZhaoPinEditActivity change = Harness.next(detail, ZhaoPinEditActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.rent_pub_linear02).getVisibility());
        assertEquals("2", text(change, R.id.et_years));
        // status2 is the choice that ends the post; after the edit, the list's first row must show
        // 已结束.
        tap(change, R.id.status2);
        tapToast(change, R.id.btn_publish, "修改成功");
        // The list reloads once the edit succeeds, so the wait needs rows to exist before it reads
        // row 0.
        until(() -> count(list, R.id.lv_rent) > 0 && "已结束".equals(text(row(list, R.id.lv_rent, 0), R.id.tv_status)));
    }

    /**
     * The repair form has no price field, so the detail shows the negotiable text. Its call and
     * message buttons hand the owner's number to dial and SMS intents.
     */
    @Test
    public void repairIsPublishedWithPicturesAndItsOwnerCalledOrTexted() throws Exception {
        // The seeded repair post has no phone or picture, which matters only in that the list
        // holds an older row.
        seed(6, Harness.signIn(), "city_id", "1", "machine_type_id", "101", "brand_type", "无图", "details", "挖机需要保养");
        MaintainListActivity list = open(MaintainListActivity.class);
        tap(list, R.id.tv_pub_rent_info);
        MaintainEditActivity edit = Harness.next(list, MaintainEditActivity.class);
        pick(edit, R.id.tv_city, 3, 3);
        pick(edit, R.id.tv_type, 1, 1);
        fill(edit, R.id.et_specification, "卡特320D", R.id.et_detailed_account, "漏油", R.id.et_name, "孙先生",
                R.id.et_phone, "13700137000");
        // 漏油 is two characters, below the 5-to-100 length that the toast names, so publish fails
        // on the description.
        tapToast(edit, R.id.btn_publish, "详细描述（5-100字）");
        fill(edit, R.id.et_detailed_account, "大臂油缸漏油，需上门维修");
        pictures(edit, 0, 1, "c", "d");
        tapToast(edit, R.id.btn_publish, "发布成功");

        awaitTitle(list, R.id.lv_rent, "卡特320D");
        // Hands Harness the repair list's data adapter and its ListView, with rows 0 and 1.
        Harness.placeholderWhenRecycled(data(list, R.id.lv_rent), list(list, R.id.lv_rent), 0, 1);
        tapRow(list, R.id.lv_rent, 0);
        final MaintainDetailActivity detail = Harness.next(list, MaintainDetailActivity.class);
        until(() -> "卡特320D".equals(text(detail, R.id.tv_brand)));
        assertEquals("邯郸", text(detail, R.id.tv_city));
        // No price was entered, so the price field shows the negotiable3 string.
        assertEquals(detail.getString(R.string.negotiable3), text(detail, R.id.price));
        assertEquals("孙**\n137****7000", text(detail, R.id.tv_name));
        assertEquals(2, pictures(detail));
        tap(detail, R.id.tv_phone);
        // The phone button starts a dial intent whose URI is tel: followed by the owner's number,
        // read back through Harness.nextIntent.
        assertEquals("tel:13700137000", Harness.nextIntent(detail).getDataString());
        tap(detail, R.id.tv_message);
        Intent sms = Harness.nextIntent(detail);
        assertEquals("smsto:13700137000", sms.getDataString());
        // The SMS body is the sms_content template filled with the service name 维修.
        assertEquals(detail.getString(R.string.sms_content, "维修"), sms.getStringExtra("sms_body"));
    }

    /**
     * My publishing is closed to signed-out users. It pages the user's own posts ten at a time,
     * opens each kind's own detail or edit screen, and reorders after a pin or an edit.
     */
    @Test
    public void myPublishingPagesOwnPostsOfEveryKindAndEditsAndPinsThem() throws Exception {
        // No user is signed in at this point, so the first tap on tv_publish must lead to
        // LoginActivity.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.radio3);
        // The tab's page is added after the tap, so the wait covers the time before tv_publish
        // exists.
        until(() -> main.findViewById(R.id.tv_publish) != null);
        tap(main, R.id.tv_publish);
        assertEquals(LoginActivity.class.getName(), Harness.nextIntent(main).getComponent().getClassName());

        UserInfo me = Harness.signIn();
        // One post of each of the six types; seed maps type 1 to 6 onto the six publish URLs.
        for (int type = 1; type <= 6; type++) {
            seed(type, me, "city_id", "1", "machine_type_id", "101", "brand_type", "型号" + type, "work_year", "4",
                    "details", "我的第" + type + "条信息", "linkman", "周六", "phone", "13600136000");
        }
        // Five more repair posts bring the total to 11, one more than a page.
        for (int i = 0; i < 5; i++) {
            seed(6, me, "city_id", "1", "machine_type_id", "101", "brand_type", "旧" + i, "details", "较早的维修信息");
        }
        tap(main, R.id.tv_publish);
        final MyPublishActivity mine = Harness.next(main, MyPublishActivity.class);
        // Newest first, the first page holds 10 rows: the five older repair posts at rows 0 to 4,
        // then types 6 down to 2 at rows 5 to 9.
        until(() -> count(mine, R.id.listView) == 10);
        mine.onRefresh(null);
        // The next page brings the 11th row, the type 1 post; a page with fewer than ten rows
        // turns pull-to-load off.
        until(() -> count(mine, R.id.listView) == 11);
        assertEquals(PullToRefreshBase.Mode.DISABLED, ((PullToRefreshListView) mine.findViewById(R.id.listView)).getMode());
        assertEquals("我的第6条信息", text(row(mine, R.id.listView, 5), R.id.tv_detail));
        // Row 6 is the recruiting post, and its image view is hidden.
        assertEquals(View.GONE, row(mine, R.id.listView, 6).findViewById(R.id.image).getVisibility());

        // Row 6 is type 5, so tapping it opens the recruiting detail.
        tapRow(mine, R.id.listView, 6);
        final ZhaoPinDetailActivity detail = Harness.next(mine, ZhaoPinDetailActivity.class);
        until(() -> "4年".equals(text(detail, R.id.tv_num)));

        // Row 7 is the job-seeking post and belongs to the user, so pinning it succeeds.
        tapToast(row(mine, R.id.listView, 7), R.id.tv_top, "置顶成功");
        tap(row(mine, R.id.listView, 7), R.id.tv_edit);
        final QiuzhiEditActivity edit = Harness.next(mine, QiuzhiEditActivity.class);
        // The edit form loads the post from the server, so the wait lasts until the seeded years
        // value 4 appears.
        until(() -> "4".equals(text(edit, R.id.et_years)));
        fill(edit, R.id.et_years, "7");
        // The seeded post had no pictures, so the edit is refused until one is added.
        tapToast(edit, R.id.btn_publish, "请上传图片");
        pictures(edit, 0, 1, "e");
        tapToast(edit, R.id.btn_publish, "修改成功");
        // After the edit the page reloads from page one, with the pinned job-seeking post first
        // and ten rows.
        until(() -> count(mine, R.id.listView) == 10 && "我的第4条信息".equals(text(row(mine, R.id.listView, 0), R.id.tv_detail)));
        Harness.placeholderWhenRecycled(data(mine, R.id.listView), list(mine, R.id.listView), 0, 1);
        // The years field is stored on the server as time_limit, so the edited 7 shows up there.
        assertTrue(Harness.call(Constants.URL_QUERY_SERVER_DETAIL, "sid", item(mine, R.id.listView, 0).getServer_id())
                .contains("\"time_limit\":\"7\""));
        // A full first page of ten turns pull-to-load back on, and one more refresh again reaches
        // 11 rows.
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ((PullToRefreshListView) mine.findViewById(R.id.listView)).getMode());
        mine.onRefresh(null);
        until(() -> count(mine, R.id.listView) == 11);
    }

    // ---- the rules under them -------------------------------------------------------------

    @Test
    public void listFiltersByCityTypeAndStateAndPagesByTen() throws Exception {
        UserInfo me = Harness.signIn();
        for (int i = 0; i < 10; i++) {
            seed(4, me, "city_id", "16", "machine_type_id", "101", "brand_type", "阳泉" + i, "details", "求职");
        }
        seed(4, me, "city_id", "16", "machine_type_id", "102", "brand_type", "上岗了", "details", "求职", "status", "2");
        final QiuzhiListActivity list = open(QiuzhiListActivity.class);
        final PullToRefreshListView view = (PullToRefreshListView) list.findViewById(R.id.lv_rent);
        // Left row 4, right row 2 of the city popup; the seeded city is expected there, since ten
        // rows appear.
        pick(list, R.id.tv_city, 4, 2);
        until(() -> count(list, R.id.lv_rent) == 10);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, view.getMode());
        // The posts have no price, so rows show the negotiable2 string.
        assertEquals(list.getString(R.string.negotiable2), text(row(list, R.id.lv_rent, 0), R.id.tv_price));
        list.onRefresh(view);
        until(() -> count(list, R.id.lv_rent) == 11);
        assertEquals(PullToRefreshBase.Mode.DISABLED, view.getMode());

        // State row 2 keeps only the post seeded with status 2.
        pickIn(list, R.id.tv_state, R.id.listView, 2);
        until(() -> count(list, R.id.lv_rent) == 1 && item(list, R.id.lv_rent, 0).getTitle().endsWith("上岗了"));
        // State row 0 clears the filter, the field reads 全部, and paging is back on because a full
        // page returned.
        pickIn(list, R.id.tv_state, R.id.listView, 0);
        until(() -> count(list, R.id.lv_rent) == 10);
        assertEquals("全部", text(list, R.id.tv_state));
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, view.getMode());
        // Type pick 1, 1 keeps only the post with the other machine type.
        pick(list, R.id.tv_type, 1, 1);
        until(() -> count(list, R.id.lv_rent) == 1);
        pickIn(list, R.id.tv_type, R.id.listView1, 0);
        until(() -> count(list, R.id.lv_rent) == 10);

        // This city has no posts, so the nodata view replaces the list, which is hidden.
        pick(list, R.id.tv_city, 4, 1);
        until(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.getVisibility());
        // Row 0 of the left list clears the city filter, and the list shows again with a full
        // page.
        pickIn(list, R.id.tv_city, R.id.listView1, 0);
        until(() -> count(list, R.id.lv_rent) == 10 && view.getVisibility() == View.VISIBLE);
        assertEquals("全部", text(list, R.id.tv_city));
    }

    /**
     * Each of the six service lists shows its seeded post, then the nodata view once a city
     * without posts is chosen.
     */
    @Test
    public void aCityWithNoPostShowsNoDataOnEveryServiceList() throws Exception {
        UserInfo me = Harness.signIn();
        List<Class<? extends Activity>> lists = Arrays.asList(RentNeedListActivity.class, OutRentListActivity.class,
                UsedMachineListActivity.class, QiuzhiListActivity.class, ZhaoPinListActivity.class,
                MaintainListActivity.class);
        // type runs 1 to 6 so that it both picks the publish URL in seed and, minus one, indexes
        // the matching list class.
        for (int type = 1; type <= lists.size(); type++) {
            seed(type, me, "city_id", "1", "machine_type_id", "101", "details", "北京");
            final Activity list = open(lists.get(type - 1));
            until(() -> count(list, R.id.lv_rent) > 0);
            pick(list, R.id.tv_city, 4, 1);
            until(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.findViewById(R.id.lv_rent).getVisibility());
        }
    }

    /**
     * A detail opened from a row shows the row's fields even when the server no longer has the
     * post. Call and pin send signed-out users to login, pinning is limited to the owner, and
     * sharing reports success.
     */
    @Test
    public void detailKeepsTheRowUntilLoadedAndGuardsCallTopAndShare() throws Exception {
        UserInfo owner = Harness.signIn();
        seed(4, owner, "city_id", "17", "machine_type_id", "101", "brand_type", "详情", "details", "会开挖机", "linkman", "钱七",
                "phone", "13500135000");
        // The post is read back from the job list URL, so the detail below gets a complete server
        // row.
        JsonResult<List<ServerImpl>> posts = JsonResult.parse(Harness.call(Constants.URL_JOB_LIST, "stype", "4", "cityno", "17",
                "page", "1"), new TypeToken<JsonResult<List<ServerImpl>>>() { }.getType());
        ServerImpl post = posts.getResult().get(0);
        login(null);
        // server_id 0 finds nothing on the server, which answers with a 信息不存在 toast; the title,
        // state (status 2 as 已上岗) and update time still come from the row passed in.
        QiuzhiDetailActivity gone = detail(JsonUtils.fromJson("{\"server_id\":\"0\",\"title\":\"已删除\",\"status\":2,\"time\":\"12-01\"}", ServerImpl.class));
        until(() -> "信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已删除", text(gone, R.id.title));
        assertEquals("已上岗", text(gone, R.id.status));
        assertEquals(gone.getString(R.string.update_time) + "12-01", text(gone, R.id.tv_time));
        tap(gone, R.id.tv_phone);
        assertEquals(LoginActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());
        tap(gone, R.id.tv_top);
        assertEquals(LoginActivity.class.getName(), shadowOf(gone).getNextStartedActivity().getComponent().getClassName());

        final QiuzhiDetailActivity detail = detail(post);
        until(() -> text(detail, R.id.tv_name).contains("135****5000"));
        assertEquals(detail.getString(R.string.negotiable2), text(detail, R.id.price));
        // signIn switches to a fresh user who does not own the seeded post.
        Harness.signIn();
        tap(gone, R.id.tv_phone);
        // Signed in, a phone tap on the missing post starts no activity.
        assertEquals(null, shadowOf(gone).getNextStartedActivity());
        tapToast(detail, R.id.tv_top, "只能置顶自己发布的信息");
        tap(detail, R.id.tv_share);
        // The toast is cleared after the share tap, so only a toast caused by choosing the dialog
        // item can end the wait.
        ShadowToast.reset();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Switching back to the owner makes the same pin succeed.
        login(owner);
        tapToast(detail, R.id.tv_top, "置顶成功");
    }

    /**
     * A repair list with one own post and two from another user allows pinning and editing only
     * the own one.
     */
    @Test
    public void publicRepairListPinsOnlyOwnPostsAndEditsOnlyOwnPosts() throws Exception {
        UserInfo me = Harness.signIn();
        seed(6, me, "city_id", "18", "machine_type_id", "101", "brand_type", "我的", "details", "挖机需要维修");
        UserInfo other = Harness.signIn();
        seed(6, other, "city_id", "18", "machine_type_id", "101", "brand_type", "别人1", "details", "挖机需要维修");
        seed(6, other, "city_id", "18", "machine_type_id", "101", "brand_type", "别人2", "details", "挖机需要维修");
        // signIn made the other user current, so the first user is restored before the list opens.
        login(me);
        final MaintainListActivity list = open(MaintainListActivity.class);
        pick(list, R.id.tv_city, 4, 4);
        // Newest first, the rows are 别人2, 别人1, 我的.
        until(() -> count(list, R.id.lv_rent) == 3);
        EventBus.getDefault().post(new PublishServiceEvent()); // the list reloads
        EventBus.getDefault().post(new PublishServiceEvent()); // and again before that page is back
        // After two overlapping reloads the list must still hold the three posts once, with none
        // added twice.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, count(list, R.id.lv_rent));
        tapToast(row(list, R.id.lv_rent, 1), R.id.tv_top, "只能置顶自己发布的信息");
        assertTrue(item(list, R.id.lv_rent, 0).getTitle().endsWith("别人2"));
        // Row 2 is the user's own post; pinning it moves it to row 0 and shifts 别人2 to row 1.
        tap(row(list, R.id.lv_rent, 2), R.id.tv_top);
        until(() -> item(list, R.id.lv_rent, 0).getTitle().endsWith("我的"));

        tap(row(list, R.id.lv_rent, 1), R.id.tv_edit);
        final MaintainEditActivity edit = Harness.next(list, MaintainEditActivity.class);
        until(() -> "别人2".equals(text(edit, R.id.et_specification)));
        fill(edit, R.id.et_name, "冒名", R.id.et_phone, "13400134000");
        pictures(edit, 0, 1, "f");
        // The other user's post is refused, and the form stays open.
        tapToast(edit, R.id.btn_publish, "只能修改自己发布的信息");
        assertTrue(!edit.isFinishing());
    }

    /**
     * Picking a photo on a filled cell replaces that picture in its slot, and the delete buttons
     * remove pictures down to none.
     */
    @Test
    public void formPicturesAreReplacedInTheirSlotOrRemoved() throws Exception {
        Harness.signIn();
        MaintainEditActivity edit = open(MaintainEditActivity.class);
        GridView grid = (GridView) edit.findViewById(R.id.gridView);
        UploadImageAdapter images = (UploadImageAdapter) grid.getAdapter();
        // On an empty form, cell 0 has no delete button.
        assertEquals(View.GONE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_del).getVisibility());
        pictures(edit, 0, 1, "g", "h");
        String second = images.getData().get(1).getPic_id();
        // Mode 0 on cell 0 replaces the first picture, so the second keeps its pic_id and the data
        // size stays at 2.
        pictures(edit, 0, 0, "i");
        assertEquals(second, images.getData().get(1).getPic_id());
        // getCount is one more than the two pictures.
        assertEquals(3, images.getCount());
        View cell = images.getView(1, null, grid);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_del).getVisibility());
        cell.findViewById(R.id.iv_del).performClick();
        // After row 1 is deleted the remaining picture is at 0, so deleting row 0 empties the
        // data.
        images.getView(0, null, grid).findViewById(R.id.iv_del).performClick();
        assertEquals(0, images.getData().size());
        pick(edit, R.id.tv_type, 1, 0);
        fill(edit, R.id.et_specification, "日立ZX200", R.id.et_detailed_account, "回转马达异响", R.id.et_name, "吴先生");
        tapToast(edit, R.id.btn_publish, "请上传图片");
    }

    /**
     * Starts the job-seeking detail with the post in the serverImpl extra, the same way a list row
     * tap passes it, without needing a list.
     */
    private static QiuzhiDetailActivity detail(ServerImpl post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QiuzhiDetailActivity.class).putExtra("serverImpl", post);
        return Robolectric.buildActivity(QiuzhiDetailActivity.class, intent).setup().get();
    }

    /** Keeps the user as the signed-in one (null: signed out), as login and logout do. */
    private static void login(UserInfo user) {
        // Writes both the stored user and the app's in-memory user, so a screen that reads either
        // sees the same state; null clears both.
        SharedHelper.getInstance().putString("userinfo", user == null ? null : JsonUtils.toJson(user));
        ExcavatorApp.getInstance().setUserInfo(user);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** Posts as the user would from another phone. */
    private static void seed(int type, UserInfo user, String... keysAndValues) {
        // The uid pair is placed first, ahead of the caller's key and value pairs, which seed
        // sends together.
        String[] all = new String[keysAndValues.length + 2];
        all[0] = "uid";
        all[1] = user.getUid();
        System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
        // Slot 0 is null so that types 1 to 6 index their URLs directly; type 0 would pass a null
        // URL.
        String[] publish = {null, Constants.URL_PUBLISH_RENT_INFO, Constants.URL_PUBLISH_RENT,
                Constants.URL_PUBLISH_TWO_HAND_MAC, Constants.URL_PUBLISH_APPLY_JOB, Constants.URL_PUBLISH_ZHAO_PIN,
                Constants.URL_PUBLISH_MAINTAIN};
        String reply = Harness.call(publish[type], all);
        // The reply is the assertion message, so a refused seed shows the server's answer.
        assertTrue(reply, reply.contains("\"success\":true"));
    }

    private static <T extends Activity> T open(Class<T> type) {
        // An explicit intent with no extras; setup runs create, start and resume before returning.
        return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * Every wait goes through Harness.idleUntil, which runs the queued work until the condition
     * holds.
     */
    private static void until(Callable<Boolean> done) throws Exception {
        Harness.idleUntil(done);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static void tap(View v, int id) {
        v.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Arguments alternate between an Integer view id and a String; an odd count throws on the
     * missing text.
     */
    private static void fill(Activity a, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) a.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static void tapToast(Activity a, int id, String toast) throws Exception {
        // Searches from the decor view, so ids in any part of the window can be found.
        tapToast(a.getWindow().getDecorView(), id, toast);
    }

    private static void tapToast(View v, int id, final String toast) throws Exception {
        // Clearing first keeps an older toast with the same text from ending the wait before the
        // tap has been handled.
        ShadowToast.reset();
        tap(v, id);
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens the tab's popup and taps a row of its left list, then of its right list. */
    private static void pick(Activity a, int tab, int left, int right) {
        tap(a, tab);
        // The tab tap has just opened the popup, so the latest popup window is that one.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(R.id.listView1)).performItemClick(null, left, left);
        ((ListView) popup.findViewById(R.id.listView2)).performItemClick(null, right, right);
    }

    /** Opens the tab's popup and taps a row of the list with that id. */
    private static void pickIn(Activity a, int tab, int listId, int position) {
        tap(a, tab);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((ListView) popup.findViewById(listId)).performItemClick(null, position, position);
    }

    private static ListView list(Activity a, int id) {
        // Rows live in the refreshable inner ListView, not in the pull-to-refresh wrapper.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static Adapter data(Activity a, int id) {
        Adapter adapter = list(a, id).getAdapter();
        // The header-view wrapper is unwrapped, so counts and items index data rows only and
        // headers are not counted.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static int count(Activity a, int id) {
        return data(a, id).getCount();
    }

    private static ServerImpl item(Activity a, int id, int i) {
        return (ServerImpl) data(a, id).getItem(i);
    }

    private static View row(Activity a, int id, int i) {
        // Builds a fresh row from the adapter with no recycled view; taps on it run the same
        // listeners the adapter sets on a shown row.
        return data(a, id).getView(i, null, list(a, id));
    }

    private static void tapRow(Activity a, int id, int i) {
        ListView lv = list(a, id);
        // ListView positions include header rows, so with one header, data row 0 is position 1.
        int position = lv.getHeaderViewsCount() + i;
        lv.performItemClick(null, position, position);
    }

    private static void awaitTitle(final Activity a, final int id, final String part) throws Exception {
        until(() -> count(a, id) > 0 && item(a, id, 0).getTitle().contains(part));
    }

    /** Taps a grid cell, checks the picker is asked for in that mode, and hands back new JPEG files. */
    private static void pictures(Activity edit, int cell, int mode, String... names) throws Exception {
        GridView grid = (GridView) edit.findViewById(R.id.gridView);
        final UploadImageAdapter images = (UploadImageAdapter) grid.getAdapter();
        final String before = ids(images);
        // In multi mode the new files are added; in any other mode they replace a picture and the
        // size stays the same.
        final int size = images.getData().size() + (mode == PhotoPickerActivity.MODE_MULTI ? names.length : 0);
        grid.performItemClick(null, cell, cell);
        // The cell tap must have started the photo picker for a result with the expected
        // select_mode extra.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(mode, picker.intent.getIntExtra("select_mode", -1));
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
            // Each name becomes a small 16 by 12 RGB JPEG in the cache directory, so the form has
            // a real file to upload.
            ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "jpg", file);
            paths.add(file.getPath());
        }
        // The paths come back under picker_result with RESULT_OK, the same way the picker returns
        // them.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("picker_result", paths));
        // Comparing the pic_id lists as well catches a replacement, where the size does not
        // change.
        until(() -> images.getData().size() == size && !ids(images).equals(before));
    }

    /**
     * Joins the pic_ids with commas into one snapshot that can be compared before and after a
     * pick.
     */
    private static String ids(UploadImageAdapter images) {
        StringBuilder sb = new StringBuilder();
        for (ServerImage image : images.getData()) {
            sb.append(image.getPic_id()).append(',');
        }
        return sb.toString();
    }

    private static int pictures(Activity detail) {
        // getRealCount gives the number of pictures behind the looping banner, not its paged
        // count.
        return ((LoopPagerAdapter) ((RollPagerView) detail.findViewById(R.id.loop_view_pager)).getViewPager().getAdapter()).getRealCount();
    }
}
