/*
 * Shows one rent-need listing. onCreate reads a ServerImpl summary from the intent, then initView
 * binds the views, starts the detail query and calls displayData to fill the screen from the
 * summary right away. When the response reaches onHttpResponse, bindData overwrites the screen
 * with the fuller ServerDetail. serverDetail stays null until that response, so the call, SMS,
 * edit and share-thumbnail paths check it or pass it on as is. Sharing goes through the Umeng
 * share SDK, with outcomes reported to CustomShareListener; onActivityResult and onDestroy forward
 * to UMShareAPI.
 */
package com.renrario.market.activity.serviceactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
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

public class RentNeedDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Passed to getStatusName on both ServerImpl and ServerDetail, so both resolve the status
	 * label for the rent-need kind of listing.
	 */
	public static final int SERVER_RENTNEED = 0x01;

	private TextView tvTitle;
	private TextView tvStatus;
	private TextView tvPrice;
	private TextView tvCount;
	private TextView tvTime;
	private TextView tvCity;
	private TextView tvType;
	private TextView tvBrand;
	private TextView tvNum;
	private TextView tvWorkTime;
	private TextView tvLatestTime;
	private TextView tvPayment;
	private TextView tvDetail;
	private TextView tvName;
	private TextView tvPhone;
	private TextView tvMessage;

	private TextView tvTop;
	private TextView tvEdit;

	/**
	 * The summary from the launching intent. It must be non-null, because initView reads its
	 * server id for the detail request and the share link.
	 */
	private ServerImpl serverImpl;
	/**
	 * Null until the first successful detail response, and replaced on each later success.
	 */
	private ServerDetail serverDetail;

	private ShareAction mShareAction;
	private UMShareListener mShareListener;

	/**
	 * Dispatches on the task id and parses with a TypeToken so Gson keeps the generic result type.
	 * A failed detail response only shows a toast and returns, so serverDetail and the screen keep
	 * their earlier values; a to-top result shows its message whether or not it succeeded.
	 */
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		switch (what) {
		case RequestFactory.TASK_QUERY_SERVER_DETAIL:
			JsonResult<ServerDetail> detailResult = JsonResult.parse(response,
					new TypeToken<JsonResult<ServerDetail>>() {
					}.getType());
			if (!detailResult.isSuccess()) {
				ToastUtils.show(mContext, detailResult.getMsg());
				return;
			}
			serverDetail = detailResult.getResult();
			bindData(serverDetail);
			break;
		case RequestFactory.TASK_TO_TOP:
			JsonResult<String> topResult = JsonResult.parse(response,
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
	 * Status 1 picks the status3 background and any other value picks status2. An empty price or
	 * "0" shows the negotiable string; otherwise price and unit are joined, so "500" with a unit
	 * gives "500" followed by that unit. Count and work time get a unit suffix appended.
	 */
	private void bindData(ServerDetail detail) {
		tvTitle.setText(detail.getTitle());
		tvStatus.setText(detail.getStatusName(SERVER_RENTNEED));
		if (detail.getStatus() == 1) {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
		} else {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
		}
		tvCount.setText(String.valueOf(detail.getView_count()));
		if (TextUtils.isEmpty(detail.getPrice()) || "0".equals(detail.getPrice())) {
			tvPrice.setText(R.string.negotiable1);
		} else {
			tvPrice.setText(detail.getPrice() + detail.getPrice_unit());
		}
		tvTime.setText(getString(R.string.update_time) + detail.getUpdate_time());
		tvCity.setText(detail.getCity());
		tvType.setText(detail.getType_name());
		tvBrand.setText(detail.getM_brand());
		tvNum.setText(detail.getNum() + "台");
		tvWorkTime.setText(detail.getTime_limit() + "月");
		tvLatestTime.setText(detail.getStart_time());
		tvPayment.setText(detail.getPay_type());
		tvDetail.setText(detail.getContent());
		// Contact name and phone share this one TextView on two lines, each passed through a
		// StringUtil helper first.
		tvName.setText(StringUtil.replaceName(detail.getLinkman()) + "\n" + StringUtil.replacePhone(detail.getPhone()));
	}

	/**
	 * The layout must be set before initView looks up views. The "serverImpl" key matches the one
	 * startIntent writes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rent_need_detail);
		Bundle bundle = getIntent().getExtras();
		serverImpl = (ServerImpl) bundle.get("serverImpl");
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvStatus = (TextView) findViewById(R.id.status);
		tvCount = (TextView) findViewById(R.id.views);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvPrice = (TextView) findViewById(R.id.price);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvBrand = (TextView) findViewById(R.id.tv_brand);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvWorkTime = (TextView) findViewById(R.id.tv_worktime);
		tvLatestTime = (TextView) findViewById(R.id.tv_latest_time);
		tvPayment = (TextView) findViewById(R.id.tv_payment);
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

		// The request is sent first, but its answer arrives later through callback and
		// onHttpResponse, so displayData fills the screen from the summary in the meantime.
		RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());
		displayData();

		// The listener keeps only a weak reference to this activity, so a pending share callback
		// does not hold it in memory.
		mShareListener = new CustomShareListener(this);
		mShareAction = new ShareAction(this).setDisplayList(
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform,
							SHARE_MEDIA share_media) {
						UMWeb web = new UMWeb("http://www.market-share.example:8088/Services/Index?sid=" + serverImpl.getServer_id());
						web.setTitle(serverImpl.getTitle());
						web.setDescription(serverImpl.getDetails());
						if (serverDetail != null
								&& serverDetail.getPic() != null
								&& serverDetail.getPic().size() > 0) {
							web.setThumb(new UMImage(RentNeedDetailActivity.this, serverDetail.getPic().get(0).getOrg_pic()));
						} else {
							web.setThumb(new UMImage(RentNeedDetailActivity.this, R.drawable.icon));
						}
						new ShareAction(RentNeedDetailActivity.this)
								.withMedia(web).setPlatform(share_media)
								.setCallback(mShareListener).share();
					}
				});
	}

	/**
	 * Fills only the fields the summary carries; price, type, brand, number, latest time and
	 * payment stay empty until bindData runs.
	 */
	private void displayData() {
		tvTitle.setText(serverImpl.getTitle());
		tvStatus.setText(serverImpl.getStatusName(SERVER_RENTNEED));
		if (serverImpl.getStatus() == 1) {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
		} else {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
		}
		tvCount.setText(String.valueOf(serverImpl.getView_count()));
		// The time follows the update_time label, as in bindData.
		tvTime.setText(getString(R.string.update_time) + serverImpl.getTime());
		tvCity.setText(serverImpl.getCity());
		tvWorkTime.setText(serverImpl.getDays() + "月");
		tvDetail.setText(serverImpl.getDetails());
	}

	/**
	 * The extra key must match the one onCreate reads, and ServerImpl must fit an Intent extra
	 * overload for putExtra to compile.
	 */
	public static void startIntent(Context context, ServerImpl serverImpl) {
		Intent it = new Intent(context, RentNeedDetailActivity.class);
		it.putExtra("serverImpl", serverImpl);
		context.startActivity(it);
	}

	/**
	 * Call and SMS run only when dependLogin returns true, and they pass a null phone if the
	 * detail has not loaded yet. To-top uses the summary's id, so it works before the detail
	 * arrives; edit passes serverDetail, which may still be null.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			mShareAction.open();
			break;
		case R.id.tv_phone:	//打电话
			if (dependLogin()) {
				IntentUtil.intentToCall(this, serverDetail != null ? serverDetail.getPhone() : null);
			}
			break;
		case R.id.tv_message:
			if (dependLogin()) {
				IntentUtil.intentToSMS(this, serverDetail != null ? serverDetail.getPhone() : null, getString(R.string.sms_content, "求租"));
			}
			break;
		case R.id.tv_top:
			RequestFactory.toTop(this, callback, serverImpl.getServer_id());
			break;
		case R.id.tv_edit:
			RentNeedEditActivity.startIntent(this, serverDetail);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the share SDK, so it receives the results of the screens
		// it opened.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the share SDK's hold on this activity when the activity is destroyed.
		UMShareAPI.get(this).release();
	}

	/**
	 * Static, so it holds no implicit reference to the activity; it reaches the activity only
	 * through mActivity, whose get() returns null once the activity has been collected.
	 */
	private static class CustomShareListener implements UMShareListener {

		private WeakReference<RentNeedDetailActivity> mActivity;

		public CustomShareListener(RentNeedDetailActivity activity) {
			mActivity = new WeakReference<>(activity);
		}

		@Override
		public void onStart(SHARE_MEDIA media) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			// Matches by enum name; a WEIXIN_FAVORITE result shows the saved message instead of
			// the share message.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				ToastUtils.show(mActivity.get(), "收藏成功");
			} else {
				// The share-success toast is skipped for the listed platforms; onError uses the
				// same list.
				if (platform != SHARE_MEDIA.MORE
						&& platform != SHARE_MEDIA.SMS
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
			// Only platforms outside the list get the failure toast and a debug log of the
			// throwable's message.
			if (platform != SHARE_MEDIA.MORE
					&& platform != SHARE_MEDIA.SMS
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
				if(t!=null){
					Log.d("throw","throw:"+t.getMessage());
				}
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			// Unlike onResult and onError, cancellation shows its toast for every platform.
			ToastUtils.show(mActivity.get(), "分享取消");
		}
	}
}
