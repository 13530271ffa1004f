package com.renrario.market;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renrario.market.activity.LoginActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.serviceactivity.OutRentEditActivity;
import com.renrario.market.activity.serviceactivity.OutRentListActivity;
import com.renrario.market.activity.serviceactivity.RentNeedDetailActivity;
import com.renrario.market.activity.serviceactivity.RentNeedEditActivity;
import com.renrario.market.activity.serviceactivity.RentNeedListActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineEditActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineListActivity;
import com.renrario.market.entity.City;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.http.Constants;
import com.renrario.market.util.SharedHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.renrario.market.ServicePosts.choose;
import static com.renrario.market.ServicePosts.date;
import static com.renrario.market.ServicePosts.pick;
import static com.renrario.market.ServicePosts.posts;
import static com.renrario.market.ServicePosts.row;
import static com.renrario.market.ServicePosts.text;
import static com.renrario.market.ServicePosts.toast;
import static com.renrario.market.ServicePosts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The rules the rent-need, out-rent and used-machine screens rest on: filters, paging, login, ids, checks, errors. */
@RunWith(RobolectricTestRunner.class)
public class ServicePostRulesTest {

    @Test
    public void listsFilterByCityTypeAndStateAndPageAgainAfterEveryFilter() throws Exception {
        UserInfo user = Harness.signIn();
        seedAndFilter(user, Constants.URL_PUBLISH_RENT_INFO, RentNeedListActivity.class, "邯郸", "求租中");
        seedAndFilter(user, Constants.URL_PUBLISH_RENT, OutRentListActivity.class, "邢台", "空闲");
        seedAndFilter(user, Constants.URL_PUBLISH_TWO_HAND_MAC, UsedMachineListActivity.class, "保定", "待出售");
    }

    /** Ten diggers and one loader (state 2) in the city; the list pages, narrows and widens again. */
    private void seedAndFilter(UserInfo user, String url, Class<? extends Activity> type, String city, String state1)
            throws Exception {
        String cid = String.valueOf(cid(city));
        for (int i = 0; i < 11; i++) {
            ServicePosts.post(url, user, "city_id", cid, "machine_type_id", i < 10 ? "101" : "102",
                    "status", i < 10 ? "1" : "2", "brand_type", "型号" + i, "details", "本地机械信息" + i);
        }
        Activity list = Robolectric.buildActivity(type).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_rent);
        ListView lv = ptr.getRefreshableView();
        Harness.idleUntil(() -> posts(lv) >= 10);
        pick(list.findViewById(R.id.tv_city), "河北", city);
        await(lv, 10);
        assertEquals(city, text(list, R.id.tv_city));
        ServicePosts.pullUp(ptr);
        await(lv, 11);
        assertEquals(city, row(lv, 10).getCity());
        assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

        pick(list.findViewById(R.id.tv_type), "土方机械", "装载机");
        await(lv, 1);
        pick(list.findViewById(R.id.tv_state), state1);
        Harness.idleUntil(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, ptr.getVisibility());
        pick(list.findViewById(R.id.tv_state), "全部");
        await(lv, 1);
        assertEquals("全部", text(list, R.id.tv_state));

        pick(list.findViewById(R.id.tv_type), "全部");
        await(lv, 10);
        ServicePosts.pullUp(ptr);
        await(lv, 11);
        pick(list.findViewById(R.id.tv_city), "全部");
        Harness.idleUntil(() -> posts(lv) >= 10);
        assertEquals("全部", text(list, R.id.tv_city));
        list.finish();
    }

    private static int cid(String name) {
        for (Province p : Province.getProvinces()) {
            for (City c : p.getCitys()) {
                if (c.getName().equals(name)) {
                    return c.getCid();
                }
            }
        }
        throw new AssertionError(name);
    }

    private static void await(ListView lv, int count) throws Exception {
        Harness.idleUntil(() -> posts(lv) == count && lv.getVisibility() == View.VISIBLE);
    }

    @Test
    public void callSmsAndPublishNeedALoginAndOnlyTheOwnerPinsAPost() throws Exception {
        UserInfo owner = Harness.signIn();
        ServicePosts.post(Constants.URL_PUBLISH_RENT_INFO, owner, "city_id", "1", "machine_type_id", "103",
                "brand_type", "山推SD22", "details", "平整场地用推土机", "linkman", "周八", "phone", "13811112222");
        SharedHelper.getInstance().putString("userinfo", null);
        RentNeedListActivity list = Robolectric.buildActivity(RentNeedListActivity.class).setup().get();
        ListView lv = ServicePosts.rows(list, "求租 推土机 山推SD22");
        list.findViewById(R.id.tv_pub_rent_info).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        RentNeedDetailActivity detail = ServicePosts.open(list, lv, 0, RentNeedDetailActivity.class);
        Harness.idleUntil(() -> text(detail, R.id.tv_name).equals("周*\n138****2222"));
        detail.findViewById(R.id.tv_phone).performClick();
        detail.findViewById(R.id.tv_message).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        Harness.signIn();
        detail.findViewById(R.id.tv_message).performClick();
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals("smsto:13811112222", sms.getDataString());
        assertEquals(detail.getString(R.string.sms_content, "求租"), sms.getStringExtra("sms_body"));
        detail.findViewById(R.id.tv_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        toast("分享成功");
        detail.findViewById(R.id.tv_top).performClick();
        toast("只能置顶自己发布的信息");
    }

    @Test
    public void aRowPinnedOrEditedFromTheListKeepsItsPostEvenBeforeItsDetailArrives() throws Exception {
        UserInfo me = Harness.signIn();
        for (String brand : new String[]{"徐工XE60", "临工L956"}) {
            ServicePosts.post(Constants.URL_PUBLISH_RENT_INFO, me, "city_id", "1", "machine_type_id", "101",
                    "brand_type", brand, "details", "北京工地用车", "linkman", "吴九", "phone", "13822223333");
        }
        RentNeedListActivity list = Robolectric.buildActivity(RentNeedListActivity.class).setup().get();
        ListView lv = ServicePosts.rows(list, "求租 挖掘机 临工L956");
        String sid = row(lv, 1).getServer_id();
        int count = posts(lv);
        ServicePosts.rowView(lv, 1).findViewById(R.id.tv_top).performClick();
        Harness.idleUntil(() -> sid.equals(row(lv, 0).getServer_id()));

        synchronized (Harness.server) { // the stand-in answers nothing until the form is sent
            ServicePosts.rowView(lv, 0).findViewById(R.id.tv_edit).performClick();
            RentNeedEditActivity edit = Harness.next(list, RentNeedEditActivity.class);
            pick(edit.findViewById(R.id.tv_city), "北京", "北京");
            pick(edit.findViewById(R.id.tv_type), "土方机械", "挖掘机");
            type(edit, R.id.et_specification, "徐工XE75");
            type(edit, R.id.et_num, "1");
            type(edit, R.id.et_days, "6");
            date(edit.findViewById(R.id.tv_latest_approach), 2027, 5, 20);
            choose(edit.findViewById(R.id.tv_knot_style), 0);
            type(edit, R.id.et_detailed_account, "北京工地用车半年");
            type(edit, R.id.et_name, "吴九");
            type(edit, R.id.et_phone, "13822223333");
            edit.findViewById(R.id.btn_publish).performClick();
        }
        toast("修改成功");
        Harness.idleUntil(() -> posts(lv) == count && "求租 挖掘机 徐工XE75".equals(row(lv, 0).getTitle()));
        assertEquals(sid, row(lv, 0).getServer_id());
        assertEquals(6, row(lv, 0).getDays());

        // the out-rent, used-machine, job and repair editors send the row's getId(): the same post
        ServicePosts.post(Constants.URL_PUBLISH_RENT, me, "city_id", "1", "machine_type_id", "101",
                "brand_type", "神钢SK75", "details", "出租小挖");
        OutRentListActivity rent = Robolectric.buildActivity(OutRentListActivity.class).setup().get();
        ListView rows = ServicePosts.rows(rent, "出租 挖掘机 神钢SK75");
        assertEquals(row(rows, 0).getServer_id(), row(rows, 0).getId());
    }

    @Test
    public void eachEditorStopsAtItsFirstMissingOrWrongField() throws Exception {
        Harness.signIn();
        RentNeedEditActivity need = Robolectric.buildActivity(RentNeedEditActivity.class).setup().get();
        checks(need, new String[]{"请选择机械类型", "请填写您的机械品牌及规格要求", "请填写数量", "请填写工期",
                        "请选择最迟进场时间", "请选择结款方式", "请填写详情描述", "请填写联系人",
                        need.getString(R.string.please_input_phone)},
                () -> pick(need.findViewById(R.id.tv_type), "土方机械", "挖掘机"),
                () -> type(need, R.id.et_specification, "三一"),
                () -> type(need, R.id.et_num, "1"),
                () -> type(need, R.id.et_days, "1"),
                () -> date(need.findViewById(R.id.tv_latest_approach), 2027, 1, 1),
                () -> choose(need.findViewById(R.id.tv_knot_style), 1),
                () -> type(need, R.id.et_detailed_account, "12345"),
                () -> {
                    type(need, R.id.et_name, "甲");
                    type(need, R.id.et_phone, "12345678901");
                });

        OutRentEditActivity rent = Robolectric.buildActivity(OutRentEditActivity.class).setup().get();
        checks(rent, new String[]{"请选择机械类型", "请填写您的机械品牌及型号", "请填写出厂年份", "出厂年份必须为2000年以后",
                        "请选择结款方式"},
                () -> pick(rent.findViewById(R.id.tv_type), "土方机械", "挖掘机"),
                () -> type(rent, R.id.et_specification, "三一"),
                () -> type(rent, R.id.et_years, "1999"),
                () -> type(rent, R.id.et_years, "2000"));

        UsedMachineEditActivity used = Robolectric.buildActivity(UsedMachineEditActivity.class).setup().get();
        type(used, R.id.et_phone, "");
        checks(used, new String[]{"请选择机械类型", "请填写机器品牌及型号", "请填写出厂年份", "请填写使用小时",
                        "请选择您拥有的手续资料", "请填写详情描述", "请填写联系人", "请填写手机号码", "请上传图片"},
                () -> pick(used.findViewById(R.id.tv_type), "土方机械", "挖掘机"),
                () -> type(used, R.id.et_specification, "三一"),
                () -> type(used, R.id.et_years, "2010"),
                () -> type(used, R.id.et_used_hour, "100"),
                () -> choose(used.findViewById(R.id.et_procedure_info), 2),
                () -> type(used, R.id.et_detailed_account, "一二三四五"),
                () -> type(used, R.id.et_name, "乙"),
                () -> type(used, R.id.et_phone, "13900001111"));
    }

    /** Taps publish and sees each toast in turn, making the fix that follows it before the next tap. */
    private static void checks(Activity editor, String[] toasts, Fix... fixes) throws Exception {
        for (int i = 0; i < toasts.length; i++) {
            editor.findViewById(R.id.btn_publish).performClick();
            toast(toasts[i]);
            if (i < fixes.length) {
                fixes[i].run();
            }
        }
        assertFalse(editor.isFinishing());
    }

    private interface Fix {
        void run() throws Exception;
    }

    @Test
    public void withTheServerDownTheTabAndListsShowNothingAndAForgottenLoginGetsNoPictures() throws Exception {
        Harness.signIn();
        Harness.serverDown(() -> {
            try {
                MainActivity main = ServicePosts.serviceTab();
                View tab = ServicePosts.tab(main);
                Harness.idleUntil(() -> tab.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
                assertEquals(View.GONE, tab.findViewById(R.id.listView).getVisibility());
                Activity list = ServicePosts.menu(main, 1, OutRentListActivity.class);
                Harness.idleUntil(() -> list.findViewById(R.id.nodata).getVisibility() == View.VISIBLE);
                toast(list.getString(R.string.error_network));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        UsedMachineEditActivity edit = Robolectric.buildActivity(UsedMachineEditActivity.class).setup().get();
        ServicePosts.pickPictures(edit, 0, 1, 2);
        toast("用户不存在，请重新登录");
        assertEquals(0, ServicePosts.pictures(edit).size());
    }
}
