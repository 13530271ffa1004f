/*
 * Binds a user's published listings (ServerImpl) into item_my_publish_server rows: title, content,
 * time, a price or a per-type fallback string, a status label with a background chosen by status,
 * and the first picture. Each row has two buttons that act on the item bound to it. The edit
 * button opens the edit screen that matches server_type. The top button sends a toTop request
 * through RequestFactory, and the reply comes back as a String to the callback handler that all
 * rows share. That handler only shows the returned message and never changes the list.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.activity.serviceactivity.MaintainEditActivity;
import com.renrario.market.activity.serviceactivity.OutRentEditActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiEditActivity;
import com.renrario.market.activity.serviceactivity.RentNeedEditActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineEditActivity;
import com.renrario.market.activity.serviceactivity.ZhaoPinEditActivity;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;

import java.util.List;

/**
 * 我的信息
 *
 */
public class MyServerAdapter extends CommonAdapter<ServerImpl> {
    /**
     * Receives the raw JSON reply of a top request in msg.obj and parses it as JsonResult<String>.
     * If parsing gives a result, its message is toasted whether the request succeeded or not.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler callback = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            JsonResult<String> result = JsonResult.parse((String) msg.obj, new TypeToken<JsonResult<String>>() {
            }.getType());
            if (result != null) {
                ToastUtils.show(mContext, result.getMsg());
            }

            return false;
        }
    });

    public MyServerAdapter(Context context, List<ServerImpl> mDatas) {
        super(context, R.layout.item_my_publish_server, mDatas);
    }

    @Override
    public void convert(final ViewHolder helper, final ServerImpl item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_detail, item.getContent());
        helper.setText(R.id.tv_time, item.getTime());

        // A null or empty price is replaced by a string picked by server_type: types 1 to 3 share
        // negotiable1, 4 and 5 share negotiable2, and 6 uses negotiable3. Any other type leaves
        // tv_price unchanged.
        if (TextUtils.isEmpty(item.getPrice())) {
            switch (item.getServer_type()) {
                case 1:
                case 2:
                case 3:
                    helper.setText(R.id.tv_price, mContext.getString(R.string.negotiable1));
                    break;
                case 4:
                case 5:
                    helper.setText(R.id.tv_price, mContext.getString(R.string.negotiable2));
                    break;
                case 6:
                    helper.setText(R.id.tv_price, mContext.getString(R.string.negotiable3));
                    break;
                default:
                    break;
            }
        } else {
            helper.setText(R.id.tv_price, item.getPrice());
        }

        helper.setText(R.id.tv_status, item.getStatusName(item.getServer_type()));
        // Status 1 gets btn_rent_status3 and every other value gets btn_rent_status2. Both
        // branches set a background, so a reused row never keeps the old one.
        if (item.getStatus() == 1) {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status3);
        } else {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status2);
        }

        ImageView imageView = helper.getView(R.id.image);

        // Only the first picture id is used: the thumbnail prefix, then the id, then ".jpg", so
        // prefix P and id 7 give P7.jpg. Without pictures, Glide.clear cancels any load still
        // aimed at this reused ImageView, so it can't replace the placeholder later.
        if (item.getPic_ids() != null && item.getPic_ids().size() > 0) {
            String url = new StringBuffer(item.getThumbnail_pic()).append(item.getPic_ids().get(0)).append(".jpg").toString();
            Glide.with(mContext).load(url).placeholder(R.drawable.server_img).centerCrop().into(imageView);
        } else {
            Glide.clear(imageView);
            imageView.setImageResource(R.drawable.server_img);
        }

        // Types 1 and 5 hide the image even if one was loaded above, and all other types show it.
        // Visibility is set on every bind, so a recycled row is always reset.
        switch (item.getServer_type()) {
            case 1:
            case 5:
                imageView.setVisibility(View.GONE);
                break;

            default:
                imageView.setVisibility(View.VISIBLE);
                break;
        }

        // The listener captures this row's item and is replaced on each bind. Types outside 1 to 6
        // do nothing on click.
        helper.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (item.getServer_type()) {
                    case 1:// 租赁求租
                        RentNeedEditActivity.startIntent(mContext, item);
                        break;
                    case 2:// 租赁出租
                        OutRentEditActivity.startIntent(mContext, item);

                        break;
                    case 3:// 二手机交易
                        UsedMachineEditActivity.startIntent(mContext, item);
                        break;
                    case 4:// 司机求职
                        QiuzhiEditActivity.startIntent(mContext, item);
                        break;
                    case 5:// 司机招聘
                        ZhaoPinEditActivity.startIntent(mContext, item);
                        break;
                    case 6:// 维修保养
                        MaintainEditActivity.startIntent(mContext, item);
                        break;
                    default:
                        break;
                }

            }
        });

        helper.getView(R.id.tv_top).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // mContext must be a BaseActivity for this cast to succeed. The server reply is
                // delivered to callback.
                RequestFactory.toTop((BaseActivity) mContext, callback, item.getServer_id());
            }
        });
    }
}
