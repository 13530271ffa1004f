package com.renrario.market;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.serviceactivity.OutRentDetailActivity;
import com.renrario.market.activity.serviceactivity.OutRentEditActivity;
import com.renrario.market.activity.serviceactivity.OutRentListActivity;
import com.renrario.market.activity.serviceactivity.RentNeedDetailActivity;
import com.renrario.market.activity.serviceactivity.RentNeedEditActivity;
import com.renrario.market.activity.serviceactivity.RentNeedListActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineDetailActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineEditActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineListActivity;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.LoopPagerAdapter;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.http.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.renrario.market.ServicePosts.choose;
import static com.renrario.market.ServicePosts.date;
import static com.renrario.market.ServicePosts.pick;
import static com.renrario.market.ServicePosts.row;
import static com.renrario.market.ServicePosts.text;
import static com.renrario.market.ServicePosts.toast;
import static com.renrario.market.ServicePosts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24-J26: publish a post of each kind from its list, see it listed and in detail, and edit it. */
@RunWith(RobolectricTestRunner.class)
public class ServicePostsTest {

    @Test
    public void rentNeedIsPublishedListedShownAndEditedFromItsDetail() throws Exception {
        UserInfo other = Harness.signIn();
        ServicePosts.post(Constants.URL_PUBLISH_RENT_INFO, other, "city_id", "1", "machine_type_id", "102",
                "brand_type", "柳工50", "num", "1", "time_limit", "2", "details", "急需装载机一台", "linkman", "李四",
                "phone", "13700001111", "pay_type", "现金");
        UserInfo me = Harness.signIn();
        RentNeedListActivity list = ServicePosts.menu(ServicePosts.serviceTab(), 0, RentNeedListActivity.class);
        list.findViewById(R.id.tv_pub_rent_info).performClick();
        RentNeedEditActivity edit = Harness.next(list, RentNeedEditActivity.class);
        assertEquals("北京", text(edit, R.id.tv_city));
        assertEquals(me.getMobile(), text(edit, R.id.et_phone));
        pick(edit.findViewById(R.id.tv_city), "河北", "唐山");
        pick(edit.findViewById(R.id.tv_type), "土方机械", "挖掘机");
        type(edit, R.id.et_specification, "三一SY215");
        type(edit, R.id.et_num, "2");
        type(edit, R.id.et_days, "3");
        date(edit.findViewById(R.id.tv_latest_approach), 2027, 3, 1);
        type(edit, R.id.et_price, "30000");
        edit.findViewById(R.id.tv_click_switch).performClick();
        choose(edit.findViewById(R.id.tv_knot_style), 3);
        type(edit, R.id.et_detailed_account, "土方工程");
        type(edit, R.id.et_name, "张三丰");
        edit.findViewById(R.id.btn_publish).performClick();
        toast("详细描述（5-100字）");
        type(edit, R.id.et_detailed_account, "唐山土方工程，需要两台挖掘机");
        edit.findViewById(R.id.btn_publish).performClick();
        toast("发布成功");
        assertTrue(edit.isFinishing());

        ListView lv = ServicePosts.rows(list, "求租 挖掘机 三一SY215");
        assertEquals("30000元/班台", row(lv, 0).getPrice());
        assertEquals("求租 装载机 柳工50", row(lv, 1).getTitle());
        final RentNeedDetailActivity detail = ServicePosts.open(list, lv, 0, RentNeedDetailActivity.class);
        Harness.idleUntil(() -> text(detail, R.id.tv_name).contains("\n"));
        assertEquals("张**\n" + me.getMobile().substring(0, 3) + "****" + me.getMobile().substring(7),
                text(detail, R.id.tv_name));
        assertEquals("唐山 挖掘机 三一SY215 2台 3月 2027-03-01 月结 30000元/班台", text(detail, R.id.tv_city) + " "
                + text(detail, R.id.tv_type) + " " + text(detail, R.id.tv_brand) + " " + text(detail, R.id.tv_num)
                + " " + text(detail, R.id.tv_worktime) + " " + text(detail, R.id.tv_latest_time) + " "
                + text(detail, R.id.tv_payment) + " " + text(detail, R.id.price));

        detail.findViewById(R.id.tv_top).performClick();
        toast("置顶成功");
        detail.findViewById(R.id.tv_edit).performClick();
        RentNeedEditActivity again = Harness.next(detail, RentNeedEditActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rent_pub_linear02).getVisibility());
        assertEquals("三一SY215", text(again, R.id.et_specification));
        assertEquals("元/班台", text(again, R.id.tv_click_switch));
        ((RadioButton) again.findViewById(R.id.status2)).performClick();
        type(again, R.id.et_price, "28000");
        again.findViewById(R.id.btn_publish).performClick();
        toast("修改成功");
        ListView edited = lv;
        Harness.idleUntil(() -> ServicePosts.posts(edited) > 1 && "28000元/班台".equals(row(edited, 0).getPrice()));
        assertEquals("已完工", row(lv, 0).getStatusName(1));
    }

    @Test
    public void outRentIsPublishedWithPicturesAndEditedFromItsRow() throws Exception {
        Harness.signIn();
        OutRentListActivity list = ServicePosts.menu(ServicePosts.serviceTab(), 1, OutRentListActivity.class);
        list.findViewById(R.id.tv_pub_rent_info).performClick();
        OutRentEditActivity edit = Harness.next(list, OutRentEditActivity.class);
        pick(edit.findViewById(R.id.tv_type), "土方机械", "推土机");
        type(edit, R.id.et_specification, "山推SD16");
        type(edit, R.id.et_years, "2018");
        type(edit, R.id.et_rent_price, "25000");
        choose(edit.findViewById(R.id.tv_knot_style), 0);
        type(edit, R.id.et_detailed_account, "车况良好，可带司机");
        type(edit, R.id.et_name, "赵六");
        edit.findViewById(R.id.btn_publish).performClick();
        toast("请上传图片");
        ServicePosts.pickPictures(edit, 0, 1, 2);
        ServicePosts.awaitPictures(edit, 2);
        edit.findViewById(R.id.btn_publish).performClick();
        toast("发布成功");

        ListView lv = ServicePosts.rows(list, "出租 推土机 山推SD16");
        assertEquals("25000元/月", row(lv, 0).getPrice());
        assertEquals(2, row(lv, 0).getPic_ids().size());
        String sid = row(lv, 0).getServer_id();
        ServicePosts.rowView(lv, 0).findViewById(R.id.tv_edit).performClick();
        OutRentEditActivity again = Harness.next(list, OutRentEditActivity.class);
        ServicePosts.awaitPictures(again, 2);
        assertEquals("2018", text(again, R.id.et_years));
        String first = ServicePosts.pictures(again).get(0).getPic_id();
        String replaced = ServicePosts.pictures(again).get(1).getPic_id();
        ServicePosts.pickPictures(again, 1, 0, 1);
        Harness.idleUntil(() -> !replaced.equals(ServicePosts.pictures(again).get(1).getPic_id()));
        String fresh = ServicePosts.pictures(again).get(1).getPic_id();
        type(again, R.id.et_rent_price, "");
        again.findViewById(R.id.btn_publish).performClick();
        toast("修改成功");

        ListView edited = lv;
        Harness.idleUntil(() -> ServicePosts.posts(edited) > 0 && "".equals(row(edited, 0).getPrice()));
        assertEquals(sid, row(lv, 0).getServer_id());
        assertEquals(Arrays.asList(first, fresh), row(lv, 0).getPic_ids());
        assertEquals(list.getString(R.string.negotiable1), text(ServicePosts.rowView(lv, 0), R.id.tv_price));
        final OutRentDetailActivity detail = ServicePosts.open(list, lv, 0, OutRentDetailActivity.class);
        RollPagerView pager = (RollPagerView) detail.findViewById(R.id.loop_view_pager);
        Harness.idleUntil(() -> ((LoopPagerAdapter) pager.getViewPager().getAdapter()).getRealCount() == 2);
        assertEquals("2018", text(detail, R.id.tv_year));
        assertEquals(detail.getString(R.string.negotiable1), text(detail, R.id.price));
    }

    @Test
    public void usedMachineIsPublishedWithPicturesShownAndCalled() throws Exception {
        Harness.signIn();
        UsedMachineListActivity list = ServicePosts.menu(ServicePosts.serviceTab(), 2, UsedMachineListActivity.class);
        list.findViewById(R.id.tv_pub_rent_info).performClick();
        UsedMachineEditActivity edit = Harness.next(list, UsedMachineEditActivity.class);
        pick(edit.findViewById(R.id.tv_city), "山西", "大同");
        pick(edit.findViewById(R.id.tv_type), "土方机械", "挖掘机");
        type(edit, R.id.et_specification, "小松PC200");
        type(edit, R.id.et_years, "2012");
        type(edit, R.id.et_used_hour, "8000");
        choose(edit.findViewById(R.id.et_procedure_info), 0);
        type(edit, R.id.et_rent_price, "350000");
        type(edit, R.id.et_detailed_account, "原版原漆，手续齐全");
        type(edit, R.id.et_name, "钱七");
        type(edit, R.id.et_phone, "1391234567");
        ServicePosts.pickPictures(edit, 0, 1, 3);
        ServicePosts.awaitPictures(edit, 3);
        GridView grid = (GridView) edit.findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_del).performClick();
        assertEquals(2, ServicePosts.pictures(edit).size());
        edit.findViewById(R.id.btn_publish).performClick();
        toast(edit.getString(R.string.please_input_phone));
        type(edit, R.id.et_phone, "13912345670");
        edit.findViewById(R.id.btn_publish).performClick();
        toast("发布成功");

        ListView lv = ServicePosts.rows(list, "二手机 挖掘机 小松PC200");
        final UsedMachineDetailActivity detail = ServicePosts.open(list, lv, 0, UsedMachineDetailActivity.class);
        Harness.idleUntil(() -> text(detail, R.id.tv_used_hour).equals("8000"));
        assertEquals("大同 2012 手续齐全 350000 钱*\n139****5670", text(detail, R.id.tv_city) + " "
                + text(detail, R.id.tv_year) + " " + text(detail, R.id.tv_procedure_info) + " "
                + text(detail, R.id.price) + " " + text(detail, R.id.tv_name));
        RollPagerView pager = (RollPagerView) detail.findViewById(R.id.loop_view_pager);
        assertEquals(2, ((LoopPagerAdapter) pager.getViewPager().getAdapter()).getRealCount());
        detail.findViewById(R.id.tv_phone).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:13912345670", call.getDataString());
    }
}
