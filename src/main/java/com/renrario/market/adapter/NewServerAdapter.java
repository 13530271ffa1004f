/*
 * Binds listings into item_new_server rows with title, details, city, view count and a status
 * label whose background depends on status (1 versus any other value). Picture ids become full
 * image URLs, and those URLs feed a nested ScrollGridView through a NineGridAdapter, which shows
 * them and opens a pager on tap.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renrario.market.R;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.weiget.ScrollGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-最新信息
 *
 */
public class NewServerAdapter extends CommonAdapter<ServerImpl> {

    public NewServerAdapter(Context context, List<ServerImpl> mDatas) {
        super(context, R.layout.item_new_server, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, ServerImpl item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_content, item.getDetails());
        helper.setText(R.id.tv_city, item.getCity());
        helper.setText(R.id.tv_count, item.getView_count() + "");
        helper.setText(R.id.tv_status, item.getStatusName(item.getServer_type()));
        if (item.getStatus() == 1) {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status3);
        } else {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status2);
        }

        ScrollGridView gridView = helper.getView(R.id.gridView);
        // Empty ids are skipped, so the grid can get fewer URLs than there are ids, or none at
        // all. With a null or empty id list the grid is hidden instead. A new NineGridAdapter is
        // set on every bind, so a recycled row never keeps the previous item's images.
        if (item.getPic_ids() != null && item.getPic_ids().size() > 0) {
            List<String> imgs = new ArrayList<String>();
            for (String id : item.getPic_ids()) {
                if (!TextUtils.isEmpty(id)) {
                    String url = new StringBuffer(item.getThumbnail_pic()).append(id).append(".jpg").toString();
                    imgs.add(url);
                }
            }
            gridView.setAdapter(new NineGridAdapter(mContext, imgs));
            gridView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.GONE);
        }
    }
}
