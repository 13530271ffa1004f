/*
 * Shows one maintenance service listing. onCreate reads a serialized ServerImpl from the intent
 * extras. initView wires the views and requests the full detail by server id, and onHttpResponse
 * parses the reply into a ServerDetail that bindData pushes into the text views and image banner.
 * The fetched serverDetail is shared state: call, SMS, edit and the share thumbnail all read it,
 * and each falls back to null or the app icon until it arrives. Sharing uses a Umeng ShareAction
 * board built once in initView; its callbacks rely on onActivityResult forwarding to UMShareAPI,
 * and onDestroy releases the SDK.
 */
package com.renrario.market.activity.serviceactivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import com.renrario.market.entity.ServerImage;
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

public class MaintainDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tvTitle,tvStatus;
	private TextView tvCount;
	private TextView tvTime;
	private TextView tvPrice;
	private TextView tvCity;
	private TextView tvType;
	private TextView tvBrand;
	private TextView tvDetail;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvMessage;
	private TextView tvTop,tvEdit;
	/**
	 * Null until the first successful TASK_QUERY_SERVER_DETAIL reply, then replaced on each later
	 * success.
	 */
	private ServerDetail serverDetail;
	/**
	 * Passed to ServerDetail.getStatusName when labelling the status; the edit screen declares the
	 * same value for its uploads.
	 */
	public static final int SERVER_MAINTAIN = 6;

	@Override
	protected void onHttpResponse(int requestCode, String result) {
		super.onHttpResponse(requestCode, result);
		switch (requestCode) {
		case RequestFactory.TASK_QUERY_SERVER_DETAIL:
			JsonResult<ServerDetail> data = JsonResult.parse(result,
					new TypeToken<JsonResult<ServerDetail>>() {
					}.getType());
			// On failure the server message is shown, and the previous serverDetail and the views
			// stay as they were.
			if (!data.isSuccess()) {
				ToastUtils.show(mContext, data.getMsg());
				return;
			}
			serverDetail = data.getResult();
			bindData(serverDetail);
			break;
		case RequestFactory.TASK_TO_TOP:
			JsonResult<String> topResult = JsonResult.parse(result,
					new TypeToken<JsonResult<String>>() {
					}.getType());
			if (!topResult.isSuccess()) {
				ToastUtils.show(mContext, topResult.getMsg());
				return;
			}
			ToastUtils.show(mContext, topResult.getMsg());
			break;
		}
	}

	/**
	 * Assumes initView has already looked up every view; it runs only after a successful detail
	 * reply, so that holds.
	 */
	private void bindData(ServerDetail serverDetail) {
		tvTitle.setText(serverDetail.getTitle());
		tvStatus.setText(serverDetail.getStatusName(SERVER_MAINTAIN));
		// Status 1 gets the status3 background, and any other value gets status2.
		if(serverDetail.getStatus()==1)
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
		else
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
		// Appending "" turns the count into text; if a bare int reached setText it would be taken
		// as a string resource id.
		tvCount.setText(serverDetail.getView_count() + "");
		// The price view always shows the fixed negotiable3 string; no price from serverDetail is
		// used.
		tvPrice.setText(R.string.negotiable3);
		tvTime.setText(getString(R.string.update_time)
				+ serverDetail.getUpdate_time());
		tvCity.setText(serverDetail.getCity());
		tvType.setText(serverDetail.getType_name());
		tvBrand.setText(serverDetail.getM_brand());
		tvDetail.setText(serverDetail.getContent());
		// The masked name and phone are stacked on two lines. Call and SMS in onClick still use
		// the unmasked phone from serverDetail.
		tvName.setText(StringUtil.replaceName(serverDetail.getLinkman()) + "\n"
				+ StringUtil.replacePhone(serverDetail.getPhone()));
		// The adapter gets the pictures before the pager decides on autoplay and hint dots.
		mLoopAdapter.setServerImages(serverDetail.getPic());
		// With exactly one picture, autoplay is paused and the dots are hidden. A null list, an
		// empty list or three pictures all take the else branch and keep the dots visible.
		if (serverDetail.getPic() != null && serverDetail.getPic().size() == 1) {
			mLoopViewPager.pause();
			mLoopViewPager.setHintViewVisibility(View.GONE);
		} else {
			mLoopViewPager.setHintViewVisibility(View.VISIBLE);
		}
	}

	private RollPagerView mLoopViewPager;
	private ProductBannerAdapter mLoopAdapter;
	/**
	 * Supplies the server id for the detail query, pin and share link, plus the share title and
	 * description.
	 */
	private ServerImpl serverImpl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maintain_datail);
		// This must run before initView, which reads serverImpl's id. The extra is put there by
		// startIntent.
		serverImpl = (ServerImpl) getIntent().getExtras().get("serverImpl");
		initView();
	}

	private void initView() {

		mLoopViewPager = (RollPagerView) findViewById(R.id.loop_view_pager);
		mLoopViewPager.setPlayDelay(5000);
		mLoopAdapter = new ProductBannerAdapter(this, mLoopViewPager);
		mLoopViewPager.setAdapter(mLoopAdapter);

		mLoopViewPager.setHintView(new ColorPointHintView(this, Color.WHITE,
				Color.GRAY));
		tvTitle = (TextView) findViewById(R.id.title);
		tvStatus=(TextView) findViewById(R.id.status);
		tvCount = (TextView) findViewById(R.id.views);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvPrice = (TextView) findViewById(R.id.price);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvBrand = (TextView) findViewById(R.id.tv_brand);
		tvDetail = (TextView) findViewById(R.id.tv_detail);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);
		tvMessage = (TextView) findViewById(R.id.tv_message);
		tvTop = (TextView) findViewById(R.id.tv_top);
		tvEdit =(TextView) findViewById(R.id.tv_edit);
		
		tvTop.setOnClickListener(this);
		tvEdit.setOnClickListener(this);
		tvPhone.setOnClickListener(this);
		tvMessage.setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		// The request is sent only after every view is found, because its reply binds straight
		// into them.
		RequestFactory.queryServerDetailById(this, callback,
				serverImpl.getServer_id());
		// Holds the activity weakly, so a share result arriving late does not keep a destroyed
		// activity alive.
		mShareListener = new CustomShareListener(this);
		/** 使用自定义的分享面板回调来构造分享面板 */
		mShareAction = new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
						SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform,
							SHARE_MEDIA share_media) {

						// The link and its text come from serverImpl, so they are available even
						// before the detail reply arrives.
						UMWeb web = new UMWeb(
								"http://www.market.example:8088/Services/Index?sid="
										+ serverImpl.getServer_id());
						web.setTitle(serverImpl.getTitle());
						web.setDescription(serverImpl.getDetails());
						// Once the detail has loaded with at least one picture, the first
						// picture's original image becomes the thumbnail; otherwise the app icon
						// is used.
						if (serverDetail != null && serverDetail.getPic() != null
								&& serverDetail.getPic().size() > 0) {
							web.setThumb(new UMImage(MaintainDetailActivity.this,
									serverDetail.getPic().get(0).getOrg_pic()));
						} else {
							web.setThumb(new UMImage(MaintainDetailActivity.this,
									R.drawable.icon));
						}
						// A fresh ShareAction targets only the platform tapped on the board, and
						// reports to mShareListener.
						new ShareAction(MaintainDetailActivity.this).withMedia(web)
								.setPlatform(share_media)
								.setCallback(mShareListener).share();
					}
				});
	}

	/**
	 * Puts the listing under the "serverImpl" key that onCreate reads.
	 */
	public static void startIntent(Context context, ServerImpl serverImpl) {
		Intent it = new Intent(context, MaintainDetailActivity.class);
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
			// The phone number goes out only when dependLogin() returns true. A null number is
			// passed if the detail has not loaded yet.
			if (dependLogin()) {
				IntentUtil.intentToCall(
						this,
						serverDetail == null ? null : serverDetail.getPhone());
			}
			break;
		case R.id.tv_message:
			if (dependLogin()) {
				// The SMS body is the sms_content string formatted with a fixed argument.
				IntentUtil.intentToSMS(
						this,
						serverDetail == null ? null : serverDetail.getPhone(),
						getString(R.string.sms_content, "维修"));
			}
			break;
		case R.id.tv_top:
			// Pinning sends only the server id and has no login check. Its reply is handled as
			// response code TASK_TO_TOP.
			RequestFactory.toTop(this, callback, serverImpl.getServer_id());
			break;
		case R.id.tv_edit:			
			// Hands over the detail fetched here, so the edit screen can bind it without sending
			// its own request.
			MaintainEditActivity.startIntent(this, serverDetail);			
			break;
		}
	}

	private UMShareListener mShareListener;
	/**
	 * Built once in initView and reopened on each share tap.
	 */
	private ShareAction mShareAction;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Umeng SDK gets platform results only through this forwarding.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
	}

	/**
	 * Turns share outcomes into toasts. It is static and reaches the activity only through the
	 * weak reference.
	 */
	private static class CustomShareListener implements UMShareListener {
		private WeakReference<MaintainDetailActivity> mActivity;

		public CustomShareListener(MaintainDetailActivity activity) {
			mActivity = new WeakReference<MaintainDetailActivity>(activity);
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// A WEIXIN_FAVORITE result is matched by enum name and gets its own toast.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				ToastUtils.show(mActivity.get(), "收藏成功");
			} else {
				// A success on any platform in this exclusion list shows no toast.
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
			// The same exclusion list applies to failures; for the rest, a toast is shown and any
			// throwable message is logged.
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
			// A cancel toast is shown for every platform, with no exclusion list.
			ToastUtils.show(mActivity.get(), "分享取消");
		}
	}
}
