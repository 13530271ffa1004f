/*
 * Binds the entries of a service list into rows showing title, details, time, a status badge and a
 * thumbnail, and wires two row buttons. The top button stores the row's item in a shared field and
 * sends a request through RequestFactory with the Handler as callback. On success the Handler
 * moves that item to the front of the list; otherwise it toasts the server's message. The edit
 * button opens an editor activity picked by the item's server type.
 */
package com.renrario.market.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

public class ServerMaintainAdapter extends CommonAdapter<ServerImpl> {


    /**
     * Item of the pending top request, set on click and read by the Handler when the reply comes.
     */
    private ServerImpl serverImpl;

    private Handler callback = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj must be the raw JSON reply; it parses to a result with a success flag and a
            // message.
            JsonResult<String> jsonResult = JsonResult.parse((String) msg.obj, new TypeToken<JsonResult<String>>() {
            }.getType());
            if (jsonResult.isSuccess()) {
                // Removing and then inserting at 0 moves the item to the head, e.g. A,B,C with B
                // topped becomes B,A,C.
                removeItem(serverImpl);
                add(0, serverImpl);
            } else {
                ToastUtils.show(mContext, jsonResult.getMsg());
            }
            return false;
        }
    });

    public ServerMaintainAdapter(Context context, List<ServerImpl> mDatas) {
        super(context, R.layout.item_server_maintain, mDatas);
    }

    /**
     * 用户信息
     */
    private UserInfo info = ExcavatorApp.getInstance().getUserInfo();

    @Override
    public void convert(ViewHolder helper, final ServerImpl item) {
        TextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(item.getTitle());
        // Both branches set a colour so a reused row never keeps the grey of an earlier clicked
        // item.
        if(item.isClicked()) {
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.c_999999));
        }else {
            tvTitle.setTextColor(mContext.getResources().getColor(R.color.c_373737));
        }
        helper.setText(R.id.tv_detail, item.getDetails());
        helper.setText(R.id.tv_time, item.getTime());

        helper.setText(R.id.tv_status, item.getStatusName(item.getServer_type()));
        if (item.getStatus() == 1) {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status3);
        } else {
            helper.setTextViewBackground(R.id.tv_status, R.drawable.btn_rent_status2);
        }

        if (item.getPic_ids() != null && item.getPic_ids().size() > 0) {
            // The URL is the thumbnail prefix, then the first picture id, then .jpg, e.g. prefix P
            // and id 7 give P7.jpg.
            StringBuffer url = new StringBuffer(item.getThumbnail_pic())
                    .append(item.getPic_ids().get(0))
                    .append(".jpg");

            Glide.with(mContext).load(url.toString())
                    .placeholder(R.drawable.server_img)
                    .centerCrop()
                    .into((ImageView) helper.getView(R.id.image));
        } else {
            ImageView image = helper.getView(R.id.image);
            // Clearing cancels an earlier load on this view so it cannot later overwrite the
            // placeholder.
            Glide.clear(image);
            image.setImageResource(R.drawable.server_img);
        }

        helper.getView(R.id.tv_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serverImpl = item;
                RequestFactory.toTop((BaseActivity) mContext, callback, item.getServer_id());
            }
        });

        helper.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only types 2, 3, 4 and 6 open an editor; any other type leaves the tap without
                // effect.
                switch (item.getServer_type()) {
                    case 2:
                        //出租编辑功能
                        OutRentEditActivity.startIntent(mContext, item);
                        break;
                    case 3:
                        //闲置编辑功能
                        UsedMachineEditActivity.startIntent(mContext, item);
                        break;
                    case 4:
                        //求职编辑功能
                        QiuzhiEditActivity.startIntent(mContext, item);
                        break;
                    case 6:
                        //维修编辑功能
                        MaintainEditActivity.startIntent(mContext, item);
                        break;
                }
            }
        });
    }

}
