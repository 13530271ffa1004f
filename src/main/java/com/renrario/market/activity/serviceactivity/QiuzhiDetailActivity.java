/*
 * Shows one job-seeking post. The summary passed in the intent fills the screen at once, and a
 * detail request then replaces it with the full record; later actions read whichever is loaded.
 * Replies arrive through callback into onHttpResponse, which handles the detail and pin-to-top
 * results. Sharing opens a board of four platforms, and the chosen platform triggers a second
 * share action that reports back through a weakly held listener. Calls and SMS first check login
 * and use the phone from the loaded detail.
 */
package com.renrario.market.activity.serviceactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.ProductBannerAdapter;
import com.renrario.market.banner.hintview.ColorPointHintView;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.ServerDetail;
import com.renrario.market.entity.ServerImpl;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.IntentUtil;
import com.renrario.market.util.StringUtil;
import com.renrario.market.util.ToastUtils;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

/**
 * 求职详情. It first shows the summary ServerImpl passed in the intent, then overwrites it with the
 * full ServerDetail once the detail response arrives. serverDetail stays null until then.
 */
public class QiuzhiDetailActivity extends BaseActivity implements View.OnClickListener {
    private RollPagerView mLoopViewPager;
    /**
     * Feeds the banner; bindData replaces its images with the detail's pictures.
     */
    private ProductBannerAdapter mLoopAdapter;

    private TextView tvTitle, tvStatus, tvCount, tvTime, tvPrice;
    private TextView tvCity, tvType, tvBrand, tvYear;
    private TextView tvDetail;
    private TextView tvName, tvPhone, tvMessage;
    private TextView tvTop, tvEdit;

    private UMShareListener mShareListener;
    private ShareAction mShareAction;

    /**
     * Summary from the intent. Its id drives the detail request, pin-to-top and the share link,
     * and its title and text fill the share card even after the detail loads.
     */
    private ServerImpl serverImpl;
    private ServerDetail serverDetail;
    /**
     * Passed to getStatusName for both the summary and the detail to pick the status wording for
     * this kind of post.
     */
    public static final int SERVER_QIUZHI = 4;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        // Only the two request ids below are handled; other ids are ignored.
        switch (what) {
            // Detail response: on success it is kept for sharing, calling, SMS and editing, and
            // shown on screen.
            case RequestFactory.TASK_QUERY_SERVER_DETAIL: {
                JsonResult<ServerDetail> result = JsonResult.parse(response, new TypeToken<JsonResult<ServerDetail>>() {
                }.getType());
                // On failure the screen keeps the summary and serverDetail is left unchanged.
                if (!result.isSuccess()) {
                    ToastUtils.show(mContext, result.getMsg());
                } else {
                    serverDetail = result.getResult();
                    bindData(serverDetail);
                }
                break;
            }
            // Pin to top: the server message is shown on both success and failure.
            case RequestFactory.TASK_TO_TOP: {
                // The reply body is parsed as a string result, and only its message is used.
                JsonResult<String> result = JsonResult.parse(response, new TypeToken<JsonResult<String>>() {
                }.getType());
                ToastUtils.show(mContext, result.getMsg());
                break;
            }
        }
    }

    /**
     * Replaces the summary from displayData with the full record. An empty or "0" price shows the
     * negotiable text; the work years (time_limit) show as e.g. "3年".
     */
    private void bindData(ServerDetail serverDetail) {
        tvTitle.setText(serverDetail.getTitle());
        tvStatus.setText(serverDetail.getStatusName(SERVER_QIUZHI));
        // Status 1 gets one badge background and every other value gets the other; displayData
        // applies the same rule to the summary.
        if (serverDetail.getStatus() == 1) {
            tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
        } else {
            tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
        }
        // Appending "" turns the count into text; passing an int to setText would be taken as a
        // string resource id.
        tvCount.setText(serverDetail.getView_count() + "");
        // A price of "5000" shows as "5000" followed by the unit text, while null, "" and "0" all
        // show the negotiable string.
        if (TextUtils.isEmpty(serverDetail.getPrice()) || "0".equals(serverDetail.getPrice())) {
            tvPrice.setText(R.string.negotiable2);
        } else {
            tvPrice.setText(serverDetail.getPrice() + serverDetail.getPrice_unit());
        }
        // The detail's update_time replaces the summary's time field shown by displayData.
        tvTime.setText(getString(R.string.update_time) + serverDetail.getUpdate_time());
        tvCity.setText(serverDetail.getCity());
        tvType.setText(serverDetail.getType_name());
        tvBrand.setText(serverDetail.getM_brand());
        tvYear.setText(serverDetail.getTime_limit() + "年");
        tvDetail.setText(serverDetail.getContent());
        // Name and phone share one view on two lines. tvPhone is only a click target.
        tvName.setText(StringUtil.replaceName(serverDetail.getLinkman()) + "\n" + StringUtil.replacePhone(serverDetail.getPhone()));
        mLoopAdapter.setServerImages(serverDetail.getPic());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qiu_zhi_detail);

        // Use startIntent so the "serverImpl" key matches.
        serverImpl = (ServerImpl) getIntent().getExtras().get("serverImpl");
        // Must run after serverImpl is set, since it reads the id and the summary fields.
        initView();
    }

    private void initView() {
        mLoopViewPager = (RollPagerView) findViewById(R.id.loop_view_pager);
        mLoopViewPager.setPlayDelay(5000);
        mLoopAdapter = new ProductBannerAdapter(this, mLoopViewPager);
        mLoopViewPager.setAdapter(mLoopAdapter);
        mLoopViewPager.setHintView(new ColorPointHintView(this, Color.WHITE, Color.GRAY));

        tvTitle = (TextView) findViewById(R.id.title);
        tvStatus = (TextView) findViewById(R.id.status);
        tvCount = (TextView) findViewById(R.id.views);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvPrice = (TextView) findViewById(R.id.price);
        tvCity = (TextView) findViewById(R.id.tv_city);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvBrand = (TextView) findViewById(R.id.tv_brand);
        tvYear = (TextView) findViewById(R.id.tv_year);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvMessage = (TextView) findViewById(R.id.tv_message);

        tvTop = (TextView) findViewById(R.id.tv_top);
        tvEdit = (TextView) findViewById(R.id.tv_edit);

        tvTop.setOnClickListener(this);
        tvEdit.setOnClickListener(this);
        tvPhone.setOnClickListener(this);
        tvMessage.setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);

        // Views are found before this request, because its response calls bindData.
        RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());

        // Fills the screen from the intent data straight away while the request is pending.
        displayData();

        // Link and thumbnail are read when a platform is picked, so a late-loaded detail is used.
        mShareListener = new CustomShareListener(this);
        // The board only offers WeChat, WeChat Moments, QQ and Qzone. The callback below runs on
        // each tap, so the card is rebuilt from the data current at that moment.
        mShareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // The link embeds the summary's server id, and the title and description
                        // come from the summary, not the detail.
                        UMWeb web = new UMWeb("http://www.market-site.example:8088/Services/Index?sid=" + serverImpl.getServer_id());
                        web.setTitle(serverImpl.getTitle());
                        web.setDescription(serverImpl.getDetails());
                        // The first picture's original image becomes the thumbnail when the detail
                        // has pictures; otherwise the app icon is used, including before the
                        // detail arrives.
                        if (serverDetail != null && serverDetail.getPic() != null && serverDetail.getPic().size() > 0) {
                            web.setThumb(new UMImage(QiuzhiDetailActivity.this, serverDetail.getPic().get(0).getOrg_pic()));
                        } else
                            web.setThumb(new UMImage(QiuzhiDetailActivity.this, R.drawable.icon));
                        // A fresh ShareAction sends to the picked platform, and its outcome goes
                        // to mShareListener.
                        new ShareAction(QiuzhiDetailActivity.this).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
                    }
                });
    }

    /**
     * Shows only what the summary carries; price, type, brand, years and contact stay as laid out
     * until bindData runs.
     */
    private void displayData() {
        tvTitle.setText(serverImpl.getTitle());
        tvStatus.setText(serverImpl.getStatusName(SERVER_QIUZHI));
        if (serverImpl.getStatus() == 1) {
            tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
        } else {
            tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
        }
        tvCount.setText(serverImpl.getView_count() + "");
        tvTime.setText(getString(R.string.update_time) + serverImpl.getTime());
        tvCity.setText(serverImpl.getCity());
        // The summary's details text, which bindData later replaces with the detail's content.
        tvDetail.setText(serverImpl.getDetails());
    }

    public static void startIntent(Context context, ServerImpl serverImpl) {
        Intent it = new Intent(context, QiuzhiDetailActivity.class);
        it.putExtra("serverImpl", serverImpl);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_share:
                mShareAction.open();
                break;
            case R.id.tv_phone:
                // Calling and SMS need a logged-in user. The phone is null until the detail loads.
                if (dependLogin()) {
                    IntentUtil.intentToCall(this, serverDetail != null ? serverDetail.getPhone() : null);
                }
                break;
            case R.id.tv_message:
                if (dependLogin()) {
                    // The SMS body is the sms_content string formatted with this post type's
                    // label.
                    IntentUtil.intentToSMS(this, serverDetail != null ? serverDetail.getPhone() : null, getString(R.string.sms_content, "求职"));
                }
                break;
            case R.id.tv_top:
                // The server's reply is shown by the TASK_TO_TOP case of onHttpResponse.
                RequestFactory.toTop(this, callback, serverImpl.getServer_id());
                break;
            case R.id.tv_edit:
                // Passes the loaded detail, so the edit screen binds it without requesting it again.
                QiuzhiEditActivity.startIntent(this, serverDetail);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward the result to the share SDK
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
    }

    /**
     * Static with a weak reference, so a pending share callback does not keep a destroyed activity
     * alive. get() may return null once the activity has been collected.
     */
    private static class CustomShareListener implements UMShareListener {

        private WeakReference<QiuzhiDetailActivity> mActivity;

        public CustomShareListener(QiuzhiDetailActivity activity) {
            mActivity = new WeakReference<QiuzhiDetailActivity>(activity);
        }

        /**
         * Nothing is shown when a share starts.
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // WeChat favourites are matched by enum name and get their own saved message instead
            // of the share one.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtils.show(mActivity.get(), "收藏成功");
            } else {
                // Success is announced for every platform except the twelve listed; the four
                // offered on the board are not among them, so they always toast.
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    ToastUtils.show(mActivity.get(), "分享成功");
                }
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Failures use the same twelve-platform exclusion as onResult, and the throwable's
            // message is logged under the tag "throw" when present.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                ToastUtils.show(mActivity.get(), "分享失败");
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancel toasts for every platform, with no exclusion list.
            ToastUtils.show(mActivity.get(), "分享取消");
        }
    }
}
