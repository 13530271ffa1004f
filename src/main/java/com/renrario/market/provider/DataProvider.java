/*
 * Supplies static data for menus and filters and keeps two persisted lists of goods: a per-type vs
 * list and a browsing history. Fixed lists are rebuilt on each call. The vs list is reread from
 * SharedHelper under the key "vs"+type on every access. The history is loaded once into the static
 * historyList and written back as JSON after each addition. Callers that read history get that
 * cached list itself, so changes they make to it are saved with the next add.
 */
package com.renrario.market.provider;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.R;
import com.renrario.market.activity.fragment.GuideFragment;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.MachSeries;
import com.renrario.market.entity.MenuItem;
import com.renrario.market.entity.ServerStatus;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DataProvider {
    /**
     * Filled lazily by getHistoryList; null until the first read.
     */
    private static List<MachGoods> historyList;

    /**
     * Returns a fresh list on each call, so callers may modify it.
     */
    public static List<MenuItem> getServiceMenuItems() {
        List<MenuItem> list = new ArrayList<MenuItem>();
        list.add(new MenuItem("求租", R.drawable.fuwu_button_qiuzu_def));
        list.add(new MenuItem("出租", R.drawable.fuwu_button_chuzu_def));
        list.add(new MenuItem("二手机", R.drawable.fuwu_button_ershouji_def));
        list.add(new MenuItem("求职", R.drawable.fuwu_button_zhaogongzuo_def));
        list.add(new MenuItem("招聘", R.drawable.fuwu_button_zhaojishuo_def));
        list.add(new MenuItem("维修", R.drawable.fuwu_button_zhaoweixiu_def));
        return list;
    }

    /**
     * Three guide pages; only the last passes true.
     */
    public static List<Fragment> getGuides() {
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new GuideFragment(R.drawable.guide1, false));
        list.add(new GuideFragment(R.drawable.guide2, false));
        list.add(new GuideFragment(R.drawable.guide3, true));
        return list;
    }

    //	1国产 2韩系 3欧美 4日系 5国产 6外资
    public static List<MachSeries> getSeries(int type) {
        List<MachSeries> list = new ArrayList<MachSeries>();
        // Type 1 and type 2 use non-overlapping ids; any other type gives an empty list.
        switch (type) {
            case 1:
                list.add(new MachSeries(1, "国产"));
                list.add(new MachSeries(2, "韩系"));
                list.add(new MachSeries(3, "欧美"));
                list.add(new MachSeries(4, "日系"));
                break;
            case 2:
                list.add(new MachSeries(5, "国产"));
                list.add(new MachSeries(6, "外资"));
                break;

            default:
                break;
        }
        return list;
    }

    //	1：6T以下，2：6-10T,3：10-20T,4：20-30T,5：30-40T,6:40T以上
//	7：3T以下，8：3-5T,9：5T以上
    public static List<MachSeries> getTonnages(int type) {
        List<MachSeries> list = new ArrayList<MachSeries>();
        switch (type) {
            case 1:
                list.add(new MachSeries(1, "6T以下"));
                list.add(new MachSeries(2, "6-10T"));
                list.add(new MachSeries(3, "10-20T"));
                list.add(new MachSeries(4, "20-30T"));
                list.add(new MachSeries(5, "30-40T"));
                list.add(new MachSeries(6, "40T以上"));
                break;
            case 2:
                list.add(new MachSeries(7, "3T以下"));
                list.add(new MachSeries(8, "3-5T"));
                list.add(new MachSeries(9, "5T以上"));
                break;
            default:
                break;
        }
        return list;
    }

    //	1：50万以下 ,2：50-100万,3: 100-200万,4: 200万以上
//	5：10万以下 ,6：10-20万,7: 20-35万,8: 35万以上
    public static List<MachSeries> getPriceRange(int type) {
        List<MachSeries> list = new ArrayList<MachSeries>();
        switch (type) {
            case 1:
                list.add(new MachSeries(1, "50万以下"));
                list.add(new MachSeries(2, "50-100万"));
                list.add(new MachSeries(3, "100-200万"));
                list.add(new MachSeries(4, "200万以上"));
                break;
            case 2:
                list.add(new MachSeries(5, "10万以下"));
                list.add(new MachSeries(6, "10-20万"));
                list.add(new MachSeries(7, "20-35万"));
                list.add(new MachSeries(8, "35万以上"));
                break;

            default:
                break;
        }
        return list;
    }

    public static List<String> getBrands(int type) {
        return new ArrayList<String>();
    }


    /**
     * Reads storage on every call and returns a new list each time, unlike the cached history.
     */
    public static List<MachGoods> getVsListByType(int machType) {
        List<MachGoods> vsList = null;
        try {
            // A missing key, bad JSON or any exception from parsing falls through to an empty
            // list.
            vsList = JsonUtils.fromJson(SharedHelper.getInstance().getString("vs" + machType, null), new TypeToken<List<MachGoods>>() {
            }.getType());
        } catch (Exception e) {
        }
        if (vsList == null) {
            vsList = new ArrayList<MachGoods>();
        }
        return vsList;
    }

    public static boolean addVsList(Context context, MachGoods machine) {
        if (machine != null) {
            List<MachGoods> vsList = getVsListByType(machine.getGtype());
            for (MachGoods m : vsList) {
                // Duplicates are matched by good_id only; the list already holds just this
                // machine's type.
                if (machine.getGood_id().equals(m.getGood_id())) {
                    ToastUtils.show(context, R.string.vs_already);
                    return false;
                }
            }
            // Keeps at most 9 entries: with 9 stored, the last (oldest) is dropped before the new
            // one goes to the front, leaving 9.
            if (vsList.size() >= 9) {
                vsList.remove(vsList.size() - 1);
            }
            vsList.add(0, machine);
            // Stored back under the same "vs"+type key that getVsListByType reads.
            SharedHelper.getInstance().putString("vs" + machine.getGtype(), JsonUtils.toJson(vsList));
            ToastUtils.show(context, R.string.vs_success);
            return true;
        }
        // A null machine is rejected with a failure toast.
        ToastUtils.show(context, R.string.vs_failed);
        return false;
    }

    public static void removeFromVsList(MachGoods machine) {
        // A null machine throws NullPointerException here.
        List<MachGoods> list = getVsListByType(machine.getGtype());
        List<MachGoods> vsList = new ArrayList<MachGoods>();
        for (MachGoods m : list) {
            // Rebuilds the list without every entry that shares the good_id; if none match, the
            // same list is written back.
            if (!m.getGood_id().equals(machine.getGood_id())) {
                vsList.add(m);
            }
        }
        SharedHelper.getInstance().putString("vs" + machine.getGtype(), JsonUtils.toJson(vsList));
    }

    public static List<MachGoods> getHistoryList() {
        if (historyList == null) {
            // Read from storage only on the first call; later calls return the cached list even if
            // storage changes elsewhere.
            String json = SharedHelper.getInstance().getString("historyList", null);
            try {
                historyList = JsonUtils.fromJson(json, new TypeToken<List<MachGoods>>() {
                }.getType());
            } catch (Exception e) {
            }
            if (historyList == null) {
                historyList = new ArrayList<MachGoods>();
            }
        }
        return historyList;
    }

    public static boolean addHistoryList(Context context, MachGoods machine) {
        if (machine != null) {
            List<MachGoods> list = getHistoryList();
            for (MachGoods m : list) {
                // Unlike the vs list, history matches on both good_id and type. A repeat returns
                // false without moving the entry forward or showing a toast.
                if (machine.getGood_id().equals(m.getGood_id()) && machine.getGtype() == m.getGtype()) {
                    return false;
                }
            }
            // Trims only when size exceeds 30, so the list can reach 31. At 30 entries nothing is
            // removed and the add makes 31; at 31 one is removed and the add keeps 31.
            if (historyList != null && historyList.size() > 30) {
                historyList.remove(historyList.size() - 1);
            }
            // Newest first; historyList is non-null here because getHistoryList ran above.
            historyList.add(0, machine);
            SharedHelper.getInstance().putString("historyList", JsonUtils.toJson(historyList));
            return true;
        }
        return false;
    }

    public static List<MachGoods> getHistoryByType(int machType) {
        List<MachGoods> list = new ArrayList<MachGoods>();
        for (MachGoods m : getHistoryList()) {
            // machType 0 means every type.
            if (machType == 0) {
                list.add(m);
            } else if (m.getGtype() == machType) {
                list.add(m);
            }
            // Caps the result at 20 entries, taken from the newest end.
            if (list.size() == 20)
                break;
        }
        return list;
    }

    public static List<ServerStatus> getServerStatus(int type) {
        List<ServerStatus> list = new ArrayList<ServerStatus>();
        // Every list starts with the "-1" entry, so an unknown type yields just that one.
        list.add(0, new ServerStatus("-1", "全部"));
        switch (type) {
            // Status codes "1" and "2" repeat across types; their label depends on type.
            case 1: // 求租
                list.add(new ServerStatus("1", "求租中"));
                list.add(new ServerStatus("2", "已完工"));
                break;
            case 2: // 出租
                list.add(new ServerStatus("1", "空闲"));
                list.add(new ServerStatus("2", "忙碌"));
                break;
            case 3: // 二手机
                list.add(new ServerStatus("1", "待出售"));
                list.add(new ServerStatus("2", "已出售"));
                break;
            case 4: // 求职
                list.add(new ServerStatus("1", "求职中"));
                list.add(new ServerStatus("2", "已上岗"));
                break;
            case 5: // 招聘
                list.add(new ServerStatus("1", "招聘中"));
                list.add(new ServerStatus("2", "已结束"));
                break;
            case 6: // 维修
                list.add(new ServerStatus("1", "待维修"));
                list.add(new ServerStatus("2", "已维修"));
                break;

            default:
                break;
        }
        return list;
    }

}
