/*
 * Shows the signed-in user's profile from the user info cached in ExcavatorApp and lets the user
 * change the avatar, name, sex and city. The avatar goes through a photo picker and then
 * doEditUserHead, sex is picked in a dialog and sent with doEditUserInfo, and name and city open
 * their own edit screens. Server replies come back through the inherited callback into
 * onHttpResponse. The activity registers on EventBus in onCreate and unregisters in onDestroy, so
 * each UpdateUserInfoEvent, including the one it posts itself, redraws the views through
 * initUserInfo.
 */
package com.renrario.market.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.entity.City;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.Province;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.UpdateUserInfoEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.renrario.market.widget.photopicker.PhotoPickerActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 我的个人资料
 */
public class MyDetailInfoActivity extends BaseActivity implements View.OnClickListener{

	private ImageView ivHead;
	private TextView tvName,tvSex,tvFrom,tvPhone,tvTCode,tvSource,tvRTime;
	/**
	 * Snapshot of the cached user, taken again on every initUserInfo call, so it always matches
	 * what is currently drawn.
	 */
	private UserInfo info;
	
	/**
	 * Only TASK_EDIT_USERINFO is handled. On success the result goes to preferences and to the app-wide
	 * cache, then the views are redrawn from that cache.
	 */
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		switch (what) {
		case RequestFactory.TASK_EDIT_USERINFO:
			// The TypeToken keeps the generic UserInfo type, which Gson would otherwise lose to
			// erasure.
			JsonResult<UserInfo> res = JsonResult.parse(response, new TypeToken<JsonResult<UserInfo>>(){}.getType());
			if(res.isSuccess()){
				//保存用户信息到本地
				SharedHelper.getInstance().putString("userinfo", JsonUtils.toJson(res.getResult()));
				ExcavatorApp.getInstance().setUserInfo(res.getResult());
				
				this.initUserInfo();

				// This activity is itself subscribed, so besides refreshing other screens this
				// post makes onEventMainThread run initUserInfo a second time here.
				EventBus.getDefault().post(new UpdateUserInfoEvent());

			}else{
				// On failure only the server message is shown; the cache, preferences and views
				// keep their old values.
				ToastUtils.show(mContext, res.getMsg());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_detail_info);
		this.initView();
		this.initUserInfo();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initView(){
		ivHead = (ImageView)this.findViewById(R.id.iv_head);
		tvName = (TextView)this.findViewById(R.id.tv_nickname);
		tvSex = (TextView)this.findViewById(R.id.tv_sex);
		tvFrom = (TextView)this.findViewById(R.id.tv_from);
		tvPhone = (TextView)this.findViewById(R.id.tv_phone);
		tvTCode = (TextView)this.findViewById(R.id.tv_tcode);
		tvSource = (TextView)this.findViewById(R.id.tv_source);
		tvRTime = (TextView)this.findViewById(R.id.tv_rtime);
		ivHead.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvSex.setOnClickListener(this);
		tvFrom.setOnClickListener(this);
	}
	
	/**
	 * A city id of -1 shows the unknown string. Any other id is looked up in Province.getAllCitys;
	 * if no City has that cid, for example id 5 with no match, the loop ends without a hit and
	 * tvFrom keeps whatever text it had before.
	 */
	protected void initUserInfo() {
		info = ExcavatorApp.getInstance().getUserInfo();
		// The server_img placeholder stays visible until Glide finishes loading the image URL.
		Glide.with(this).load(info.getImage_url()).placeholder(R.drawable.server_img).into(ivHead);
		tvName.setText(info.getName());
		tvSex.setText(info.getSexString());
		if(info.getCity_id() != -1){
			for(City c: Province.getAllCitys()){
				if(c.getCid() == info.getCity_id()){
					tvFrom.setText(c.getName());
					break;
				}
			}
		}else{
			tvFrom.setText(R.string.unknown);
		}
		tvPhone.setText(info.getMobile());
		tvTCode.setText(info.getRcode());
		tvSource.setText(info.getScore());
		tvRTime.setText(info.getReg_time());
	}

	public static void startIntent(Context con){
		con.startActivity(new Intent(con, MyDetailInfoActivity.class));
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.iv_head:
			Intent intent = new Intent(this,PhotoPickerActivity.class);
			intent.putExtra("is_show_camera", true);
			intent.putExtra("select_mode", PhotoPickerActivity.MODE_SINGLE);
			// Request code 1 is the value onActivityResult checks before it uploads the picked
			// file.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_nickname:
			// The name comes from the app-wide cache rather than the info field, so the edit
			// screen opens with the latest stored value.
			EditUserInfoActivity.startIntent(mContext,ExcavatorApp.getInstance().getUserInfo().getName());
			break;
		case R.id.tv_sex:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("请选择性别");
			String[] arrays = this.getResources().getStringArray(R.array.sex);
			builder.setItems(arrays, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// which is the zero-based index into R.array.sex, so the first entry is sent
					// as "1" and the second as "2".
					RequestFactory.doEditUserInfo(MyDetailInfoActivity.this,
							callback,3,String.valueOf(which + 1));
				}
			});
			builder.create().show();
			break;
		case R.id.tv_from:
			EditUserFromActivity.startIntent(mContext);
			break;
		default:break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are handled only when the picker returns RESULT_OK with request code 1; a
		// cancelled pick leaves everything unchanged.
		if(resultCode == RESULT_OK){
			if(requestCode == 1){
				ArrayList<String> files = data.getStringArrayListExtra("picker_result");
				// The picker was opened in single mode, so only the first path in picker_result is
				// uploaded.
				RequestFactory.doEditUserHead(MyDetailInfoActivity.this,callback,files.get(0));
			}
		}
	}

	/**
	 * Events on this bus reach a method named onEventMainThread on the UI thread, which makes it
	 * safe to touch views here.
	 */
	public void onEventMainThread(BaseEvent event) {
		if (event instanceof UpdateUserInfoEvent) {
			initUserInfo();
		}
	}


}
