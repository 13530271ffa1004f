/*
 * Binds published listings that have pictures into item_server_pic rows: a title colored by
 * clicked state, details, time, price or a per-type fallback, a status label, and the first
 * picture. The top button stores the row's item in serverImpl and sends a toTop request. The
 * shared callback reads that field and, on success, removes the item and adds it back at index 0;
 * otherwise it toasts the message. The edit button opens an edit screen for types 2, 3, 4 and 6,
 * and does nothing for 1, 5 or any other value.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.activity.serviceactivity.MaintainEditActivity;
import com.renrario.market.activity.serviceactivity.OutRentEditActivity;
import com.renrario.market.activity.serviceactivity.QiuzhiEditActivity;
import com.renrario.market.activity.serviceactivity.UsedMachineEditActivity;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.ToastUtils;

import java.util.List;

/**
 * 我发布的信息（有图）
 */
public class ServerImplPicAdapter extends CommonAdapter<ServerImpl> {
    /**
     * Set on each top tap and read when the reply arrives. With two taps before a reply, each
     * reply acts on the later item.
     */
    private ServerImpl serverImpl;
    private Handler callback = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The reply string is parsed as JsonResult<String>. Success moves serverImpl to
            // position 0 through removeItem and then add, so the list shows it first.
            JsonResult<String> result = JsonResult.parse((String) msg.obj, new TypeToken<JsonResult<String>>() {
            }.getType());
            if (result.isSuccess()) {
                removeItem(serverImpl);
                add(0, serverImpl);
            } else {
                ToastUtils.show(mContext, result.getMsg());
            }
            return false;
        }
    });

    private UserInfo info = ExcavatorApp.getInstance().getUserInfo();

    public ServerImplPicAdapter(Context context, List<ServerImpl> mDatas) {
        super(context, R.layout.item_server_pic, mDatas);
    }

    @Override
    public void convert(ViewHolder helper, final ServerImpl item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(item.getTitle());
        // Both colors are set explicitly, so a recycled row from a clicked item doesn't keep its
        // color.
        if (item.isClicked()) {
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.c_999999));
        } else {
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.c_373737));
        }
        helper.setText(R.id.tv_detail, item.getDetails());
        helper.setText(R.id.tv_time, item.getTime());

        // A null or empty price falls back by type: 1 to 3 use negotiable1, 4 to 5 use
        // negotiable2, and 6 uses negotiable3. Other types leave tv_price unchanged.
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
        // Status 1 uses btn_rent_status3 and every other value uses btn_rent_status2. A background
        // is always set, so recycled rows are reset.
        if (item.getStatus() == 1) {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status3);
        } else {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status2);
        }
        // Only the first picture is loaded, from the thumbnail prefix, the id and ".jpg". Prefix P
        // and id 42 give P42.jpg. With no pictures the row shows the placeholder.
        if (item.getPic_ids() != null && item.getPic_ids().size() > 0) {
            String url = new StringBuffer(item.getThumbnail_pic()).append(item.getPic_ids().get(0)).append(".jpg").toString();
            Glide.with(mContext).load(url).placeholder(R.drawable.server_img).centerCrop().into((ImageView) helper.getView(R.id.image));
        } else {
            // Clearing cancels any Glide request still bound to this recycled view, so it can't
            // replace the placeholder later.
            ImageView image = helper.getView(R.id.image);
            Glide.clear(image);
            image.setImageResource(R.drawable.server_img);
        }

        helper.getView(R.id.tv_top).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored before the request, because callback identifies the row to move only
                // through this field.
                serverImpl = item;
                // mContext must be a BaseActivity for this cast. The reply comes back on callback.
                RequestFactory.toTop((BaseActivity) mContext, callback, item.getServer_id());
            }
        });

        helper.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The switch reads the item captured when this row was bound, not serverImpl, so a
                // pending top request doesn't change which screen opens.
                switch (item.getServer_type()) {
                    case 2:// 租赁出租
                        OutRentEditActivity.startIntent(mContext, item);
                        break;
                    case 3:// 二手机交易
                        UsedMachineEditActivity.startIntent(mContext, item);

                        break;
                    case 4:// 司机求职
                        QiuzhiEditActivity.startIntent(mContext, item);
                        break;
                    case 6:// 维修保养
                        MaintainEditActivity.startIntent(mContext, item);
                        break;
                    default:
                        break;
                }

            }
        });
    }
}
