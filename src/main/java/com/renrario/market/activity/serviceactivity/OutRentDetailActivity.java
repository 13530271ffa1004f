/*
 * Shows the detail of one rent-out post (SERVER_OUTRENT). It starts from the ServerImpl summary
 * passed in the intent, then fetches the full ServerDetail by that summary's server id.
 * displayData fills the screen from the summary at once. When the TASK_QUERY_SERVER_DETAIL reply
 * succeeds, bindData overwrites those fields and adds price, contacts and banner images, and
 * serverDetail is kept for the call, SMS, edit and share actions. The Umeng share board builds a
 * web page for the chosen platform, CustomShareListener reports the outcome with toasts, and the
 * top action sends toTop and shows the server's message.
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

public class OutRentDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Service kind passed to getStatusName for both the summary label and the detail status label.
	 */
	public static final int SERVER_OUTRENT = 2;
	
	private RollPagerView mLoopViewPager;
	private ProductBannerAdapter mLoopAdapter;
	
	private TextView tvTitle, tvStatus, tvCount, tvTime, tvPrice;
	private TextView tvCity, tvType, tvBrand, tvYear, tvPayment;
	private TextView tvDetail, tvName, tvPhone, tvMessage;
	
	private TextView tvTop, tvEdit;
	
	/**
	 * Null until the detail request succeeds. The call, SMS and share paths check it for null;
	 * edit passes it as it stands.
	 */
	private ServerDetail serverDetail;
	private ServerImpl serverImpl;
	
	private UMShareListener mShareListener;
	private ShareAction mShareAction;
	
	public static void startIntent(Context ctx, ServerImpl serverImpl) {
		Intent it = new Intent(ctx, OutRentDetailActivity.class);
		it.putExtra("serverImpl", serverImpl);
		ctx.startActivity(it);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_rent_detail);
		
		// startIntent puts the summary in the extras under "serverImpl", and it is read back here
		// with get and a cast.
		serverImpl = (ServerImpl)getIntent().getExtras().get("serverImpl");
		
		initView();
	}

	private void initView() {
		mLoopViewPager = (RollPagerView)findViewById(R.id.loop_view_pager);
		// The banner advances every 5000 ms; only bindData supplies its images.
		mLoopViewPager.setPlayDelay(5000);
		mLoopAdapter = new ProductBannerAdapter(this, mLoopViewPager);
		mLoopViewPager.setAdapter(mLoopAdapter);
		mLoopViewPager.setHintView(new ColorPointHintView(this, Color.WHITE, Color.GRAY));
		
		tvTitle = (TextView)findViewById(R.id.title);
		tvStatus = (TextView)findViewById(R.id.status);
		tvCount = (TextView)findViewById(R.id.views);
		tvTime = (TextView)findViewById(R.id.tv_time);
		tvPrice = (TextView)findViewById(R.id.price);
		tvCity = (TextView)findViewById(R.id.tv_city);
		tvType = (TextView)findViewById(R.id.tv_type);
		tvBrand = (TextView)findViewById(R.id.tv_brand);
		tvYear = (TextView)findViewById(R.id.tv_year);
		tvPayment = (TextView)findViewById(R.id.tv_payment);
		tvDetail = (TextView)findViewById(R.id.tv_detail);
		tvName = (TextView)findViewById(R.id.tv_name);
		tvPhone = (TextView)findViewById(R.id.tv_phone);
		tvMessage = (TextView)findViewById(R.id.tv_message);
		tvTop = (TextView) findViewById(R.id.tv_top);
		tvEdit = (TextView) findViewById(R.id.tv_edit);
		
		tvTop.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvMessage.setOnClickListener(this);
		
		findViewById(R.id.tv_share).setOnClickListener(this);
		
		// The reply is handled in onHttpResponse, where bindData replaces what displayData shows
		// from the summary.
		RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());
		displayData();
		
		mShareListener = new CustomShareListener(this);
		
		// The board offers four platforms. The shared page is built when a platform is picked, so
		// a detail that has loaded by then can supply the thumbnail.
		mShareAction = new ShareAction(this).setDisplayList(
                SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
                SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
					
					public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
						// The link, title and description come from the intent summary rather than
						// the detail, so they exist even before the detail arrives.
						UMWeb web = new UMWeb("http://www.share-host.example:8088/Services/Index?sid=" + serverImpl.getServer_id());
						web.setTitle(serverImpl.getTitle());//标题
						web.setDescription(serverImpl.getDetails());//描述
						// The first picture's org_pic is used as the thumbnail when the detail has
						// pictures; otherwise the app icon is used.
						if (serverDetail != null && serverDetail.getPic() != null && serverDetail.getPic().size() > 0) {
							UMImage image = new UMImage(OutRentDetailActivity.this, serverDetail.getPic().get(0).getOrg_pic());
			                web.setThumb(image);  //缩略图
						} else {
							UMImage image = new UMImage(OutRentDetailActivity.this, R.drawable.icon);
			                web.setThumb(image);  //缩略图
						}
		                new ShareAction(OutRentDetailActivity.this).withMedia(web)
										.setPlatform(share_media)
										.setCallback(mShareListener)
										.share();
					}
				});
	}
	
	/**
	 * Static, and holds the activity only through a WeakReference, so the share SDK holding this
	 * listener does not keep the activity reachable.
	 */
	private static class CustomShareListener implements UMShareListener {

        private WeakReference<OutRentDetailActivity> mActivity;

        public CustomShareListener(OutRentDetailActivity activity) {
            mActivity = new WeakReference<OutRentDetailActivity>(activity);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // WEIXIN_FAVORITE is matched by its enum name and gets the favorite-saved toast. Of
            // the other platforms, those in the list below get no success toast.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtils.show(mActivity.get(), "收藏成功");
            }else{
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
            // The failure toast appears only for platforms outside the same list used in onResult;
            // the throwable's message goes to the debug log when one is given.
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
            // A cancel is reported for every platform.
            ToastUtils.show(mActivity.get(), "分享取消");
        }
    }
	
	/**
	 * Fills only title, status, view count, city and detail text from the summary; price, time,
	 * contacts and banner stay empty until bindData.
	 */
	private void displayData() {
		tvTitle.setText(serverImpl.getTitle());
		tvStatus.setText(serverImpl.getStatusName(SERVER_OUTRENT));
		// Status 1 selects the btn_rent_status3 background and any other value btn_rent_status2;
		// bindData applies the same rule.
		if (serverImpl.getStatus() == 1) {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
		} else {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
		}
		tvCount.setText(String.valueOf(serverImpl.getView_count()));
		tvCity.setText(serverImpl.getCity());
		tvDetail.setText(serverImpl.getDetails());
	}
	
	private void bindData(ServerDetail serverDetail) {
		tvTitle.setText(serverDetail.getTitle());
		tvStatus.setText(serverDetail.getStatusName(SERVER_OUTRENT));
		if (serverDetail.getStatus() == 1) {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
		} else {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
		}
		tvCount.setText(String.valueOf(serverDetail.getView_count()));
		// An empty price or "0" shows the negotiable text. Otherwise price and unit are joined
		// with nothing between them, e.g. "300" plus the unit string.
		if (TextUtils.isEmpty(serverDetail.getPrice()) || "0".equals(serverDetail.getPrice())) {
			tvPrice.setText(R.string.negotiable1);
		} else {
			tvPrice.setText(serverDetail.getPrice() + serverDetail.getPrice_unit());
		}
		tvTime.setText(getString(R.string.update_time) + serverDetail.getUpdate_time());
		// An out year of "0" shows as "不详"; any other value is shown as given.
		tvYear.setText("0".equals(serverDetail.getOut_year()) ? "不详" : serverDetail.getOut_year());
		tvCity.setText(serverDetail.getCity());
		tvType.setText(serverDetail.getType_name());
		tvBrand.setText(serverDetail.getM_brand());
		tvPayment.setText(serverDetail.getPay_type());
		tvDetail.setText(serverDetail.getContent());
		// Linkman and phone go through StringUtil before display, one per line.
		tvName.setText(StringUtil.replaceName(serverDetail.getLinkman()) + "\n"
				+ StringUtil.replacePhone(serverDetail.getPhone()));
		
		mLoopAdapter.setServerImages(serverDetail.getPic());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			mShareAction.open();
			break;
		case R.id.tv_phone:
			if (dependLogin()) {
					// Before the detail loads, the number passed is null.
					IntentUtil.intentToCall(this, serverDetail != null ? serverDetail.getPhone() : null);
			}
			break;
		case R.id.tv_message:
			if (dependLogin()) {
				IntentUtil.intentToSMS(this, serverDetail != null ? serverDetail.getPhone() : null, 
						getString(R.string.sms_content, "出租"));
			}
			break;
		case R.id.tv_top:
			// Uses the summary's server id, so it works before the detail loads; the reply arrives
			// under TASK_TO_TOP.
			RequestFactory.toTop(this, callback, serverImpl.getServer_id());
			break;
		case R.id.tv_edit:
			OutRentEditActivity.startIntent(this, serverDetail);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onHttpResponse(int what, String json) {
		super.onHttpResponse(what, json);
		
		switch (what) {
		case RequestFactory.TASK_TO_TOP:
			// The server's message is shown whether or not the top request succeeded.
			JsonResult<String> re = JsonResult.parse(json, new TypeToken<JsonResult<String>>(){}.getType());
			if (!re.isSuccess()) {
				ToastUtils.show(mContext, re.getMsg());
			} else {
				ToastUtils.show(mContext, re.getMsg());
			}
			break;
		case RequestFactory.TASK_QUERY_SERVER_DETAIL:
			JsonResult<ServerDetail> rentDetailre = JsonResult.parse(json, new TypeToken<JsonResult<ServerDetail>>(){}.getType());
			if (!rentDetailre.isSuccess()) {
				ToastUtils.show(mContext, rentDetailre.getMsg());
			} else {
				// Kept for the later call, SMS, edit and share actions before it is bound to the
				// views.
				serverDetail = rentDetailre.getResult();
				bindData(serverDetail);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Umeng share API can finish share flows that come back through an
        // activity result.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API's hold on this activity after the base teardown.
        UMShareAPI.get(this).release();
    }
}
