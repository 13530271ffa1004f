/*
 * Hosts the app's three tabs as fragments under one RadioGroup. Each fragment is created and added
 * on its first selection, and switching only hides and shows the fragments. On create, a version
 * check is requested, and the reply may start an update. On each resume, the user is asked to pick
 * a city if none is stored. Back presses go to the home fragment first, and otherwise need a
 * second press within two seconds to exit.
 */
package com.renrario.market.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.activity.fragment.HomeFragment;
import com.renrario.market.activity.fragment.MineFragment;
import com.renrario.market.activity.fragment.ServiceFragment;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.VersionInfo;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.manager.UpdateManager;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.umeng.socialize.UMShareAPI;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/** fragment */
	private HomeFragment homeFragment;
	private MineFragment mineFragment;
	private ServiceFragment serviceFragment;
	/** View */
	private RadioGroup group;
	/**
	 * Time of the last back press that showed the exit notice. It starts at 0, so the first press
	 * always shows the notice.
	 */
	private long backTemp;

	/**
	 * Every response is parsed as version info; doCheckVersion is the only request this class
	 * sends. An update starts only when the server number is greater than the installed one. For
	 * example, 12 against 11 triggers checkUpdate with the server URL, while 11 against 11 does
	 * nothing.
	 */
	@Override
	protected void onHttpResponse(int requestId, String result) {
		super.onHttpResponse(requestId, result);
		JsonResult<VersionInfo> json = JsonResult.parse(result, new TypeToken<JsonResult<VersionInfo>>(){}.getType());
		if(json.isSuccess()) {
			VersionInfo version = json.getResult();
			if(null != version && version.getVision() > getVersionCode()) {
				UpdateManager manager = new UpdateManager(this);
				manager.checkUpdate(version.getUrl());
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initView();
		RequestFactory.doCheckVersion(this, callback);
	}

	private void initView() {
		group = (RadioGroup) findViewById(R.id.group);
		group.setOnCheckedChangeListener(this);

		// An extra of 2 opens the third tab. A value of 1, any other value, or no extra opens the
		// home tab.
		int type = getIntent().getIntExtra("type", 1);
		switch (type) {
		case 1:
		default:
			group.check(R.id.radio1);
			// Each fragment is created only while its field is null. A repeat call for the same id
			// therefore adds nothing and only hides and shows again.
			onCheckedChanged(group, R.id.radio1);
			break;
		case 2:
			group.check(R.id.radio3);
			onCheckedChanged(group, R.id.radio3);
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Creating, hiding and showing all happen in one transaction, so a new fragment is added
		// and shown in a single commit.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();

		switch (checkedId) {
		case R.id.radio1:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
				t.add(R.id.content, homeFragment);
			}
			switchFragment(homeFragment, t);
			break;

		case R.id.radio2:
			if (serviceFragment == null) {
				serviceFragment = new ServiceFragment();
				t.add(R.id.content, serviceFragment);
			}
			switchFragment(serviceFragment, t);
			break;

		case R.id.radio3:
			if (mineFragment == null) {
				mineFragment = new MineFragment();
				t.add(R.id.content, mineFragment);
			}
			switchFragment(mineFragment, t);
			break;
		}

		// 事务提交
		t.commitAllowingStateLoss();
	}

	/**
	 * Hides every fragment created so far, then shows f. The show comes last, so f ends up visible
	 * even though the hide calls above include it.
	 */
	private void switchFragment(Fragment f, FragmentTransaction t) {

		if (homeFragment != null) {
			t.hide(homeFragment);
		}
		if (serviceFragment != null)
			t.hide(serviceFragment);

		if (mineFragment != null)
			t.hide(mineFragment);

		t.show(f);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 屏蔽掉 super onSaveInstanceState 方法，让 activity 不去保存 场景
	}

	/**
	 * This check repeats on every resume while both location_city and city are empty. The dialog
	 * cannot be cancelled, and its only button opens the city picker.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String location_city = SharedHelper.getInstance().getString("location_city", null);
		String city = SharedHelper.getInstance().getString("city", null);
		if(TextUtils.isEmpty(location_city) && TextUtils.isEmpty(city)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.notice);
			builder.setMessage(R.string.location_massage);
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ChooseCityActivity.startIntent(mContext);
				}
			});
			builder.show();
		}
	}

	@Override
	public void onBackPressed() {
		// The home fragment can consume the press by returning true. Otherwise, for example, a
		// press at 0 ms shows the notice, a press 1500 ms later exits, but one 2500 ms later shows
		// the notice again.
		if (homeFragment == null || !homeFragment.onBackPressed()) {
			if ((System.currentTimeMillis() - backTemp) > 2000) {
				ToastUtils.show(this, R.string.exit_notice);
				backTemp = System.currentTimeMillis();
			} else {
				super.onBackPressed();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the share SDK so its share and login callbacks receive them.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UMShareAPI.get(this).release();
	}
}
