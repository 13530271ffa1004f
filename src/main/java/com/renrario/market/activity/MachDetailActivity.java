/*
 * Shows the detail page for one machine. onCreate reads the MachGoods passed in by startIntent,
 * records it in history, builds the views and sends three requests: images, detail and parameters.
 * Their replies come back through onHttpResponse, keyed by task id, and fill the banner, the price
 * labels and the parameter fragment; the detail reply also decides whether the web tab appears.
 * The two tab fragments are created lazily and swapped by hiding and showing them in
 * onCheckedChanged. The compare badge follows the stored compare list through RefreshVsListEvent
 * on EventBus, and share, call and message wait until the detail has loaded.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.activity.fragment.MachParamFragment;
import com.renrario.market.activity.fragment.MachWebFragment;
import com.renrario.market.adapter.MachParamAdapter;
import com.renrario.market.banner.RollPagerView;
import com.renrario.market.banner.adapter.ProductBannerAdapter;
import com.renrario.market.banner.hintview.ColorPointHintView;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.MachDetail;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.MachImage;
import com.renrario.market.entity.MachParam;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.RefreshVsListEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.provider.DataProvider;
import com.renrario.market.util.IntentUtil;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.weiget.BadgeView;
import com.renrario.market.weiget.MyScrollView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MachDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvTitle;
	private TextView tvName;
	private TextView tvCprice;
	private TextView tvMprice;
	private TextView tvCount;
	private View mVs;
	private View mCal;
	private TextView mContrast;
	/**
	 * radio1 and radio_1 pick the web tab, and radio2 and radio_2 pick the parameter tab;
	 * onCheckedChanged always sets both buttons of a pair together, so they show the same state.
	 */
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio_1;
	private RadioButton radio_2;
	/**
	 * Summary passed in by the caller; its gtype and good_id key every request this screen sends.
	 */
	private MachGoods machine;
	/**
	 * Detail from the server, null until a successful TASK_GET_PRODUCT_DETAIL reply arrives;
	 * share, call and message return early while it is null.
	 */
	private MachDetail mach;
	private MyScrollView scrollView;
	private MachParamFragment machParamFragment;
	private MachWebFragment machWebFragment;
	private MachParamAdapter adapter;
	private RollPagerView mLoopViewPager;
	private View topView;
	private View flowView;
	private ProductBannerAdapter bannerAdapter;
	/**
	 * Created on the first RefreshVsListEvent and attached to mContrast to show the size of the
	 * compare list.
	 */
	private BadgeView badgeView;
	/**
	 * Path of the first banner image, used as the share thumbnail; null when no image has loaded.
	 */
	private String firstImage;
	/**
	 * Reports the outcome of a share with a toast; onStart does nothing.
	 */
	private UMShareListener mShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA media) {
		}

		@Override
		public void onResult(SHARE_MEDIA platform) {
			ToastUtils.show(mContext, "分享成功");
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			ToastUtils.show(mContext, "分享失败");
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			ToastUtils.show(mContext, "分享取消");
		}
	};
	
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		// Each case parses the reply into its own JsonResult type, chosen by the task id the
		// request was sent with.
		switch (what) {
		case RequestFactory.TASK_GET_PRODUCT_DETAIL://machine detail
			JsonResult<MachDetail> jsonResult = JsonResult.parse(response, new TypeToken<JsonResult<MachDetail>>() {}.getType());
			if(!jsonResult.isSuccess()){
				ToastUtils.show(mContext, jsonResult.getMsg());
				return;
			}
			mach = jsonResult.getResult();
			if(mach!=null){
				// Copies the market price from the loaded detail back onto the passed-in summary.
				machine.setMprice(mach.getMprice());
				// An empty price or the string "0" shows the no_price text; any other value, such
				// as "35", is formatted through R.string.wan.
				if(TextUtils.isEmpty(mach.getCprice())||"0".equals(mach.getCprice()))
					tvCprice.setText(R.string.no_price);
				else
					tvCprice.setText(getString(R.string.wan, mach.getCprice()));
				if(TextUtils.isEmpty(mach.getMprice())||"0".equals(mach.getMprice()))
					tvMprice.setText(R.string.no_price);
				else
					tvMprice.setText(getString(R.string.wan, mach.getMprice()));
				tvCount.setText(mach.getView_count());
				// The web tab is offered only when image_url starts with http in any letter case.
				// onCheckedChanged(1) runs here, after mach is set, so the web fragment is built
				// with the loaded detail.
				if(!TextUtils.isEmpty(mach.getImage_url())&&mach.getImage_url().toLowerCase(Locale.getDefault()).startsWith("http")){
					radio1.setVisibility(View.VISIBLE);
					radio_1.setVisibility(View.VISIBLE);
					onCheckedChanged(1);
				}else{
					radio1.setVisibility(View.GONE);
					radio_1.setVisibility(View.GONE);
				}
			}
			break;
		case RequestFactory.TASK_GET_PRODUCT_PARAM://machine parameters
			JsonResult<List<MachParam>> jsonParams = JsonResult.parse(response, new TypeToken<JsonResult<List<MachParam>>>() {}.getType());
			if(jsonParams.isSuccess()){
				// machParamFragment already exists here, because initView calls
				// onCheckedChanged(2) before it sends this request.
				adapter = new MachParamAdapter(mContext, jsonParams.getResult());
				machParamFragment.setAdapter(adapter);
			}			
			break;
		case RequestFactory.TASK_GET_PRODUCT_IMGS://machine images
			JsonResult<List<MachImage>> jsonImages = JsonResult.parse(response, new TypeToken<JsonResult<List<MachImage>>>() {}.getType());
			if(jsonImages.isSuccess()&&jsonImages.getResult()!=null){
				List<String> imgs = new ArrayList<String>();
				for(MachImage image:jsonImages.getResult()){
					imgs.add(image.getPath());
				}
				bannerAdapter.setImgs(imgs);
				// An empty image list leaves firstImage null, so sharing falls back to the app
				// icon.
				firstImage = imgs.isEmpty() ? null : imgs.get(0);
				// With exactly one image the banner stops rolling.
				if(imgs!=null&&imgs.size()==1){
					mLoopViewPager.pause();
				}
			}			
			break;
		case RequestFactory.TASK_COLLECT://collect
			JsonResult<String> jsonCollect = JsonResult.parse(response, new TypeToken<JsonResult<String>>() {}.getType());
			// The server message is shown whether or not collecting succeeded.
			ToastUtils.show(mContext, jsonCollect.getMsg());
			break;
		}
	}
	
	/**
	 * The extra must be present under "machine", as startIntent puts it. Registration with
	 * EventBus comes after initView, which fills the badge by calling the handler directly.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mach_detail);
		machine = (MachGoods) getIntent().getExtras().get("machine");
		DataProvider.addHistoryList(mContext, machine);//添加到历史记录
		initView();
		EventBus.getDefault().register(this);
	}
	private void initView() {
		tvTitle = (TextView)findViewById(R.id.activity_title);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTitle.setText(machine.getGood_name());
		tvName.setText(machine.getGood_name());
		mVs = findViewById(R.id.layout_vs);
		mCal = findViewById(R.id.layout_cal);
		mContrast = (TextView) findViewById(R.id.contrast);
		tvCprice = (TextView) findViewById(R.id.tv_cprice);
		tvMprice = (TextView) findViewById(R.id.tv_mprice);
		tvCount = (TextView) findViewById(R.id.tv_vcount);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio_1 = (RadioButton) findViewById(R.id.radio_1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio_2 = (RadioButton) findViewById(R.id.radio_2);
		scrollView = (MyScrollView) findViewById(R.id.scrollView);
		topView = findViewById(R.id.top_view);
		flowView = findViewById(R.id.flow_view);
		scrollView.setTopView(topView);
		scrollView.setFlowView(flowView);
		mVs.setOnClickListener(this);
		mCal.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio_1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		radio_2.setOnClickListener(this);
		mContrast.setOnClickListener(this);
		findViewById(R.id.tv_collect).setOnClickListener(this);
		findViewById(R.id.tv_share).setOnClickListener(this);
		findViewById(R.id.tv_phone).setOnClickListener(this);
		findViewById(R.id.tv_message).setOnClickListener(this);
		mLoopViewPager = (RollPagerView)findViewById(R.id.loop_view_pager);
		// bannerAdapter is kept in a field so the image reply can hand it the paths.
		mLoopViewPager.setAdapter(bannerAdapter = new ProductBannerAdapter(this, mLoopViewPager));
		mLoopViewPager.setHintView(new ColorPointHintView(this, Color.WHITE, Color.GRAY));
		// Fills the compare badge at once, since the activity is not yet registered with EventBus.
		onEventMainThread(new RefreshVsListEvent());
		// Starts on the parameter tab; this call also creates machParamFragment, which the
		// parameter reply needs.
		onCheckedChanged(2);
		RequestFactory.getMachImages(this, callback, machine.getGtype(), machine.getGood_id());
		RequestFactory.getMachDetail(this, callback, machine.getGtype(),machine.getGood_id());
		RequestFactory.getMachParam(this, callback, machine.getGtype(), machine.getGood_id());
	}
	/**
	 * Opens the detail for a machine; onCreate reads it back under the same "machine" key.
	 */
	public static void startIntent(Context context,MachGoods machine){
		Intent it = new Intent(context,MachDetailActivity.class);
		it.putExtra("machine", machine);
		context.startActivity(it);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.contrast:
			// The compare screen opens only when this type already has machines in the compare
			// list; otherwise a toast asks the user to add some.
			List<MachGoods> list = DataProvider.getVsListByType(machine.getGtype());
			if(list!=null&&list.size()>0){
				MachCompareActivity.startIntent(mContext,machine.getGtype());
			}else{
				ToastUtils.show(mContext, R.string.please_add_vs);
			}
			break;
		case R.id.layout_vs:
			// The posted event also reaches this activity, so onEventMainThread redraws its own
			// badge count after the add.
			DataProvider.addVsList(mContext, machine);
			EventBus.getDefault().post(new RefreshVsListEvent());
			break;
		case R.id.layout_cal:
			MachCalculatorActivity.startIntent(this, machine);
			break;
		case R.id.radio1:
		case R.id.radio_1:
			onCheckedChanged(1);
			break;
		case R.id.radio2:
		case R.id.radio_2:
			onCheckedChanged(2);
			break;
		case R.id.tv_collect:
			// When dependLogin() returns false, the click ends here and nothing is sent.
			if(!dependLogin()) return;
			RequestFactory.collect(this, callback,machine.getGtype(), machine.getGood_id());
			break;
		case R.id.tv_share:
			// The card links to the web tab's page, so like call and SMS it waits for the detail.
			if(mach==null) return;
			// Opens a board with four platforms; the share itself is built only once the user
			// picks one.
			new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
					.setShareboardclickCallback(new ShareBoardlistener() {
						@Override
						public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
							UMWeb web = new UMWeb(mach.getImage_url());
							web.setTitle(machine.getGood_name());
							// The thumbnail is the first banner image when one has loaded, and the
							// app icon otherwise.
							web.setThumb(firstImage != null ? new UMImage(mContext, firstImage) : new UMImage(mContext, R.drawable.icon));
							new ShareAction(MachDetailActivity.this).withMedia(web).setPlatform(share_media)
									.setCallback(mShareListener).share();
						}
					}).open();
			break;
		case R.id.tv_phone:
			// Calling and messaging need both a login and the loaded detail, since the number
			// comes from mach.
			if(!dependLogin()) return;
			if(mach==null) return;
			IntentUtil.intentToCall(mContext, mach.getCtel());
			break;
		case R.id.tv_message:
			if(!dependLogin()) return;
			if(mach==null) return;
			IntentUtil.intentToSMS(mContext, mach.getCtel(), "");
			break;
		default:
			break;
		}
	}
	/**
	 * Only RefreshVsListEvent is acted on. Example: three stored machines of this gtype show
	 * mContrast with a badge of "3", and none hides both.
	 */
	public void onEventMainThread(BaseEvent event) {
		if(event instanceof RefreshVsListEvent){
			List<MachGoods> list = DataProvider.getVsListByType(machine.getGtype());
			if(badgeView==null)
				badgeView = new BadgeView(mContext, mContrast);
			if(list.size()>0){
				mContrast.setVisibility(View.VISIBLE);
				badgeView.setText(String.valueOf(list.size()));
				badgeView.setTextSize(10);
				badgeView.show();
			}else{
				mContrast.setVisibility(View.GONE);
				badgeView.hide();
			}
		}
	}
	/**
	 * Each fragment is made once, added to R.id.content and after that only hidden or shown, so it
	 * keeps its state between switches. A value other than 1 or 2 commits an empty transaction.
	 */
	public void onCheckedChanged(int i) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		switch(i){
		case 1:
			radio1.setChecked(true);
			radio_1.setChecked(true);
			radio2.setChecked(false);
			radio_2.setChecked(false);
			if(machWebFragment==null){
				machWebFragment = new MachWebFragment(mach,scrollView);
				t.add(R.id.content,machWebFragment);
			}
			switchFragment(machWebFragment, t);
			break;
		case 2:
			radio1.setChecked(false);
			radio_1.setChecked(false);
			radio2.setChecked(true);
			radio_2.setChecked(true);
			if(machParamFragment==null){
				machParamFragment = new MachParamFragment();
				t.add(R.id.content,machParamFragment);
			}
			switchFragment(machParamFragment, t);
			break;
		}
		// commitAllowingStateLoss lets this run even after the activity's state has been saved, as
		// can happen when a network reply arrives late.
		t.commitAllowingStateLoss();
	}
	
	/**
	 * Hides every fragment that exists, then shows f; the show must come last, because f is one of
	 * the fragments just hidden.
	 */
	private void switchFragment(Fragment f,FragmentTransaction t) {

		if (machWebFragment != null) {
			t.hide(machWebFragment);
		}
		if (machParamFragment != null) {
			t.hide(machParamFragment);
		}
		t.show(f);

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results come back through this activity and go on to mShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops further posts from reaching this destroyed activity; release frees
		// the share API held for it.
		EventBus.getDefault().unregister(this);
		UMShareAPI.get(this).release();
	}
}
