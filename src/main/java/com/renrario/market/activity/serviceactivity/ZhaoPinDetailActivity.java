/*
 * Shows one recruitment post and offers actions on it: call, SMS, share, move to top and edit. The
 * activity is launched with a ServerImpl summary, and displayData shows that summary's fields at
 * once while a detail request for the same server id runs. When the TASK_QUERY_SERVER_DETAIL
 * response succeeds, it stores serverDetail and bindData overwrites the fields with the fuller
 * record. Until then serverDetail is null, so the share, call, SMS and edit actions either check
 * it or pass it on as it is. Share outcomes come back through CustomShareListener, and
 * onActivityResult and onDestroy pass the activity's lifecycle on to the share SDK.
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

/**
 * 招聘详情
 */
public class ZhaoPinDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvTitle, tvStatus, tvCount, tvDetail;
	private TextView tvTime, tvPrice, tvCity, tvType, tvBrand, tvNum, tvWorkTime;
	private TextView tvName, tvPhone, tvMessage;
	private TextView tvEdit, tvTop;
	/**
	 * Summary passed in by startIntent; the detail, top and share requests all take their server
	 * id from it.
	 */
	private ServerImpl serverImpl;
	/**
	 * Full record from the detail response; it stays null until a successful response, and a
	 * failed response leaves it unchanged.
	 */
	private ServerDetail serverDetail;
	/**
	 * Category code passed to getStatusName in both displayData and bindData, so the summary and
	 * the detail label the status the same way.
	 */
	public static final int SERVER_ZHAOPIN = 5;
	/**
	 * Share board built once in initView and opened by the share button; each platform click then
	 * builds its own ShareAction to do the actual share.
	 */
	private ShareAction mShareAction;
	private UMShareListener mShareListener;

	@Override
	protected void onHttpResponse(int requestId, String result) {
		super.onHttpResponse(requestId, result);
		switch (requestId) {
		case RequestFactory.TASK_QUERY_SERVER_DETAIL:
			JsonResult<ServerDetail> dataEntity = JsonResult.parse(result,
					new TypeToken<JsonResult<ServerDetail>>() {
					}.getType());
			// A failed detail response only shows the server message, so the summary fields from
			// displayData stay on screen.
			if (!dataEntity.isSuccess()) {
				ToastUtils.show(mContext, dataEntity.getMsg());
			} else {
				serverDetail = dataEntity.getResult();
				bindData(serverDetail);
			}
			break;
		case RequestFactory.TASK_TO_TOP:
			JsonResult<String> topResult = JsonResult.parse(result,
					new TypeToken<JsonResult<String>>() {
					}.getType());
			// Both branches show the server's message, so success and failure differ only in the
			// text.
			if (!topResult.isSuccess()) {
				ToastUtils.show(mContext, topResult.getMsg());
			} else {
				ToastUtils.show(mContext, topResult.getMsg());
			}
			break;
		default:
			break;
		}
	}

	private void bindData(ServerDetail serverDetail) {
		tvTitle.setText(serverDetail.getTitle());
		tvStatus.setText(serverDetail.getStatusName(SERVER_ZHAOPIN));
		tvWorkTime.setText(serverDetail.getStart_time());
		// A status of 1 takes the status3 background; every other value takes status2.
		if (serverDetail.getStatus() == 1) {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
		} else {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
		}
		tvCount.setText(String.valueOf(serverDetail.getView_count()));
		// An empty or "0" price shows the negotiable label; otherwise price and unit are joined
		// with no space, so "8000" with "元/月" gives "8000元/月".
		if (TextUtils.isEmpty(serverDetail.getPrice()) || "0".equals(serverDetail.getPrice())) {
			tvPrice.setText(R.string.negotiable2);
		} else {
			tvPrice.setText(serverDetail.getPrice() + serverDetail.getPrice_unit());
		}
		tvTime.setText(getString(R.string.update_time) + serverDetail.getUpdate_time());
		tvCity.setText(serverDetail.getCity());
		tvType.setText(serverDetail.getType_name());
		tvBrand.setText(serverDetail.getM_brand());
		// A time limit of 3 shows as "3年".
		tvNum.setText(serverDetail.getTime_limit() + "年");
		tvDetail.setText(serverDetail.getContent());
		// Contact name and phone both pass through StringUtil and share tvName on two lines;
		// tvPhone only acts as a button, and the call uses the phone straight from serverDetail.
		tvName.setText(StringUtil.replaceName(serverDetail.getLinkman()) + "\n" + StringUtil.replacePhone(serverDetail.getPhone()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhao_pin_datail);
		// Reads the extra under the key that startIntent writes, so the activity must be launched
		// with that key set.
		serverImpl = (ServerImpl) getIntent().getExtras().get("serverImpl");
		// initView must run after setContentView and after serverImpl is read, since it looks up
		// views and uses serverImpl's id for the detail request.
		initView();
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.title);
		tvStatus = (TextView) findViewById(R.id.status);
		tvCount = (TextView) findViewById(R.id.views);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvPrice = (TextView) findViewById(R.id.price);
		tvWorkTime = (TextView) findViewById(R.id.tv_worktime);
		tvCity = (TextView) findViewById(R.id.tv_city);
		tvType = (TextView) findViewById(R.id.tv_type);
		tvBrand = (TextView) findViewById(R.id.tv_brand);
		tvNum = (TextView) findViewById(R.id.tv_num);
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
		// The detail is requested, and meanwhile displayData fills the fields serverImpl already
		// carries. bindData replaces them when the TASK_QUERY_SERVER_DETAIL response arrives.
		RequestFactory.queryServerDetailById(this, callback, serverImpl.getServer_id());
		displayData();
		
		// The listener holds the activity weakly, so pending share callbacks do not keep it alive.
		mShareListener =  new CustomShareListener(this);
		
		 /*分享面板*/
		mShareAction = new ShareAction(this).setDisplayList( SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE,  SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE );
		
		// The callback reads serverImpl and serverDetail only when a platform is clicked, so a
		// share made after the detail arrives can use the detail's picture.
		mShareAction.setShareboardclickCallback(new ShareBoardlistener() {
			@Override
			public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
				
				String url = "http://www.market-site.example:8088/Services/Index?sid="+serverImpl.getServer_id();
				UMWeb web = new UMWeb(url);
				web.setTitle(serverImpl.getTitle());
				web.setDescription(serverImpl.getDetails());
				// The thumbnail falls back to the app icon while serverDetail is null or has no
				// pictures; otherwise it uses the first picture's original image.
				if (serverDetail != null && serverDetail.getPic() != null && serverDetail.getPic().size() > 0) {
					web.setThumb(new UMImage(ZhaoPinDetailActivity.this, serverDetail.getPic().get(0).getOrg_pic()));
				} else {
					web.setThumb(new UMImage(ZhaoPinDetailActivity.this,R.drawable.icon));
				}
				new ShareAction(ZhaoPinDetailActivity.this).withMedia(web).setPlatform(share_media).setCallback(mShareListener).share();
			}
		});
	}
	
	/**
	 * Fills only the fields a summary carries; price, type, brand, time limit, start time and
	 * contact stay empty until bindData runs.
	 */
	private void displayData() {
		tvTitle.setText(serverImpl.getTitle());
		tvStatus.setText(serverImpl.getStatusName(SERVER_ZHAOPIN));
		if (serverImpl.getStatus() == 1) {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status3);
		} else {
			tvStatus.setBackgroundResource(R.drawable.btn_rent_status2);
		}
		tvCount.setText(String.valueOf(serverImpl.getView_count()));
		tvTime.setText(getString(R.string.update_time) + serverImpl.getTime());
		tvCity.setText(serverImpl.getCity());
		tvDetail.setText(serverImpl.getDetails());
	}

	/**
	 * Puts the summary under the same "serverImpl" key that onCreate reads.
	 */
	public static void startIntent(Context context, ServerImpl serverImpl) {
		Intent it = new Intent(context, ZhaoPinDetailActivity.class);
		it.putExtra("serverImpl", serverImpl);
		context.startActivity(it);
	}
	
	/**
	 * Turns share SDK outcomes into toasts, holding the activity weakly so a share that finishes
	 * after the screen closes does not keep it in memory.
	 */
	private static class CustomShareListener implements UMShareListener {

		private WeakReference<ZhaoPinDetailActivity> mActivity;

		public CustomShareListener(ZhaoPinDetailActivity activity) {
			mActivity = new WeakReference<ZhaoPinDetailActivity>(activity);
		}

		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {

			// WEIXIN_FAVORITE is matched by its enum name and gets its own toast; the platforms in
			// the list below get no success toast.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				ToastUtils.show(mActivity.get(), "收藏成功");
			} else {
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
			// Uses the same exclusion list as onResult: those platforms get no failure toast, and
			// their throwable is not logged.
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
			// Unlike success and failure, a cancel shows a toast for every platform.
			ToastUtils.show(mActivity.get(), "分享取消");
		}
	}
	
	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			mShareAction.open();
			break;
		case R.id.tv_phone:
			// Call and SMS run only when dependLogin() returns true; before the detail loads, the
			// phone passed on is null.
			if (dependLogin()) {
				IntentUtil.intentToCall(this, serverDetail != null ? serverDetail.getPhone() : null);
			}
			break;
		case R.id.tv_message:
			if (dependLogin()) {
				IntentUtil.intentToSMS(this, serverDetail != null ? serverDetail.getPhone() : null, getString(R.string.sms_content, "招聘"));
			}
			break;
		case R.id.tv_top:
			// The top request uses the summary's id, and its answer is handled under TASK_TO_TOP
			// in onHttpResponse.
			RequestFactory.toTop(this, callback, serverImpl.getServer_id());
			break;
		case R.id.tv_edit:
			// Passes serverDetail as it is right now; before the detail loads it is null, and the
			// editor then has no detail to bind.
			ZhaoPinEditActivity.startIntent(this, serverDetail);
			break;
		default:
			break;
		}
    }

	/**关于分享的回调*/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results so the share SDK can finish the platform flows it started from
		// this screen.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases the share SDK's hold on this activity after the base teardown.
		UMShareAPI.get(this).release();
	}

}
