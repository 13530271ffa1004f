/*
 * Lists cities sorted by sort letter, with a letter header above the first city of each letter
 * group. The constructor sorts the given list in place with PinyinComparator and keeps it as the
 * data. convert then compares each row's position with the first position of its tag to decide
 * whether the header shows.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.view.View;

import com.renrario.market.R;
import com.renrario.market.entity.City;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CityAdapter extends CommonAdapter<City> {
    public CityAdapter(Context context, List<City> mDatas) {
        super(context, R.layout.item_citys, mDatas);
        initData(mDatas);
    }

    @Override
    public void convert(final ViewHolder helper, final City item) {
        helper.setText(R.id.city, item.getName());

        // Example: tags A, A, B at positions 0 to 2 give headers at 0 and 2 only, since position 1
        // is not the first A.
        String tag = getSectionForPosition(helper.getPosition());
        if (helper.getPosition() == getPositionForSection(tag)) {
            helper.getView(R.id.tv_tag).setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_tag, item.getSortLetters());
        } else {
            helper.getView(R.id.tv_tag).setVisibility(View.GONE);
        }
    }

    public String getSectionForPosition(int position) {
        return mDatas.get(position).getSortLetters();
    }

    /**
     * A linear scan for the first city with this tag, returning -1 if there is none. The header
     * grouping relies on the sort placing equal tags next to each other.
     */
    public int getPositionForSection(String tag) {
        for (int i = 0; i < getCount(); i++) {
            if (mDatas.get(i).getSortLetters().equals(tag)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sorts the list in place when it has items, then makes it the adapter's data. A null list is
     * stored as is.
     */
    public void initData(List<City> list) {
        if (list != null && list.size() > 0) {
            Collections.sort(list, new PinyinComparator());
        }
        mDatas = list;
    }

    public class PinyinComparator implements Comparator<City> {
        @Override
        public int compare(City o1, City o2) {
            // "@" always sorts first and "#" always sorts last. Other tags are compared as
            // strings, so "A" comes before "B". Equal tags are equal.
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if ("@".equals(o1.getSortLetters())
                    || "#".equals(o2.getSortLetters())) {
                return -1;
            } else if ("#".equals(o1.getSortLetters())
                    || "@".equals(o2.getSortLetters())) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
    }
}
