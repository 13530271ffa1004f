package com.renrario.market;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.serviceactivity.MaintainListActivity;
import com.renrario.market.activity.serviceactivity.OutRentListActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiListActivity;
import com.renrario.market.activity.serviceactivity.RentNeedListActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineDetailActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineListActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinListActivity;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.LoopPagerAdapter;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.http.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J23: the Service tab's banners, its menu of the six kinds, and the latest used machines. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTabTest {

    @Test
    public void serviceTabShowsBannersTheSixKindsAndTheLatestPosts() throws Exception {
        UserInfo seller = Harness.signIn();
        for (int i = 1; i <= 11; i++) {
            ServicePosts.post(Constants.URL_PUBLISH_TWO_HAND_MAC, seller, "city_id", "1", "machine_type_id", "101",
                    "brand_type", "卡特320-" + i, "details", "九成新，手续齐全" + i, "out_year", "2016",
                    "use_hour", "3000", "price", "260000", "linkman", "王师傅", "phone", "13912345678");
        }
        MainActivity main = ServicePosts.serviceTab();
        View tab = ServicePosts.tab(main);
        final ListView list = (ListView) tab.findViewById(R.id.listView);
        Harness.idleUntil(() -> list.getAdapter().getCount() == 10);
        assertEquals("二手机 挖掘机 卡特320-11", ((ServerImpl) list.getItemAtPosition(0)).getTitle());

        RollPagerView banner = (RollPagerView) tab.findViewById(R.id.loop_view_pager);
        assertEquals(2, ((LoopPagerAdapter) banner.getViewPager().getAdapter()).getRealCount());

        GridView menu = (GridView) tab.findViewById(R.id.gridView);
        String[] names = {"求租", "出租", "二手机", "求职", "招聘", "维修"};
        Class<?>[] lists = {RentNeedListActivity.class, OutRentListActivity.class, UsedMachineListActivity.class,
                QiuzhiListActivity.class, ZhaoPinListActivity.class, MaintainListActivity.class};
        for (int i = 0; i < names.length; i++) {
            View cell = menu.getAdapter().getView(i, null, menu);
            assertEquals(names[i], ((TextView) cell.findViewById(R.id.tv)).getText().toString());
            menu.performItemClick(cell, i, i);
            assertEquals(lists[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // pulling up loads page after page until a short one ends it; a further pull asks for nothing
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) tab.findViewById(R.id.scrollView);
        while (scroll.getMode() != PullToRefreshBase.Mode.DISABLED) {
            final int shown = list.getAdapter().getCount();
            ServicePosts.pullUp(scroll);
            Harness.idleUntil(() -> list.getAdapter().getCount() > shown
                    || scroll.getMode() == PullToRefreshBase.Mode.DISABLED);
        }
        int all = list.getAdapter().getCount();
        assertEquals("二手机 挖掘机 卡特320-1", ((ServerImpl) list.getItemAtPosition(10)).getTitle());
        ServicePosts.pullUp(scroll);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(all, list.getAdapter().getCount());
        assertEquals(all, list.getChildCount());

        UsedMachineDetailActivity detail = ServicePosts.open(main, list, 0, UsedMachineDetailActivity.class);
        assertEquals("二手机 挖掘机 卡特320-11", ServicePosts.text(detail, R.id.title));
    }
}
