/*
 * Shows the signed-in user's profile or, when there is no user, the login entries, and routes taps
 * on its menu rows to other screens. initData picks the visible panel from ExcavatorApp's current
 * user, and it runs again on login, logout and user-update events once onViewCreated registers
 * with EventBus. A QQ login goes from the tap through LoginManager and the Tencent result in
 * onActivityResult to qqListener. qqListener sends a TASK_QQ_LOGIN request, and its reply is
 * handled in onHttpResponse. Sharing goes through one share board built in onViewCreated, with a
 * weakly held result listener.
 */
package com.renrario.market.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseFragment;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.activity.LoginActivity;
import com.renrario.market.activity.MainActivity;
import com.renrario.market.activity.MyCollectActivity;
import com.renrario.market.activity.MyDetailInfoActivity;
import com.renrario.market.activity.MyHistoryActivity;
import com.renrario.market.activity.MyPublishActivity;
import com.renrario.market.activity.SettingActivity;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.QuickLoginRetrun;
import com.renrario.market.event.BaseEvent;
import com.renrario.market.event.LoginEvent;
import com.renrario.market.event.LogoutEvent;
import com.renrario.market.event.UpdateUserInfoEvent;
import com.renrario.market.external.BaseUiListener;
import com.renrario.market.external.LoginManager;
import com.renrario.market.http.HandlerResponseListener;
import com.renrario.market.http.NoHttpManager;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 */

public class MineFragment extends BaseFragment implements View.OnClickListener {
    private final static String TAG = "MineFragment";
    private TextView tvAccount;
    private TextView tvWeixin;
    private TextView tvQQ;
    private TextView tvWeiBo;

    /**
     * layoutMyInfo and layoutLogin are never visible together; initData shows one and hides the
     * other.
     */
    private View layoutMyInfo;
    private View layoutLogin;
    private TextView tvPhone;
    private TextView tvCode;
    private TextView tvJifen;
    private ImageView ivHead;
    private TextView tvPublish;
    private TextView tvCollect;
    private TextView tvShare;
    private TextView tvHistory;
    private TextView tvSetting;
    /**
     * Fetched again on every QQ login tap rather than at creation.
     */
    private LoginManager loginManager;

    @Override

    protected void onHttpResponse(int what, String response) {
        // The base class sees every response first. Only request code TASK_QQ_LOGIN is handled here, and
        // any other code passes through the switch untouched.
        super.onHttpResponse(what, response);
        switch (what) {
            case RequestFactory.TASK_QQ_LOGIN:
                // The reply is parsed as a JsonResult wrapping a QuickLoginRetrun, so getResult()
                // below yields that record.
                JsonResult<QuickLoginRetrun> rs = JsonResult.parse(response,
                        new TypeToken<JsonResult<QuickLoginRetrun>>() {
                        }
                                .getType());
                if (rs.isSuccess()) {
                    // The login record is saved as JSON under the key "userinfo" before the
                    // restart below, so it is stored before the new task starts.
                    SharedHelper.getInstance().putString("userinfo", JsonUtils.toJson(rs.getResult()));
                    ToastUtils.show(getActivity(), "登录成功");
                    // CLEAR_TASK only takes effect together with NEW_TASK. The pair removes every
                    // activity in the current task, this fragment's host included, so the app
                    // comes back up at a fresh MainActivity.
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK); //清空Activity的堆栈
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  //new Task
                    startActivity(intent);
                } else {
                    // On failure the server's message is shown and the current screen stays in
                    // place.
                    ToastUtils.show(getActivity(), rs.getMsg());

                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_mine, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d(TAG, "onViewCreated:可以网络请求");
        tvAccount = (TextView) view.findViewById(R.id.tv_login_account);
        tvWeixin = (TextView) view.findViewById(R.id.tv_login_weixin);
        tvQQ = (TextView) view.findViewById(R.id.tv_login_qq);
        tvWeiBo = (TextView) view.findViewById(R.id.tv_login_weibo);

        layoutMyInfo = view.findViewById(R.id.user_info);
        layoutLogin = view.findViewById(R.id.layout_login);

        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvCode = (TextView) view.findViewById(R.id.tv_code);
        tvJifen = (TextView) view.findViewById(R.id.tv_jifen);//积分


        ivHead = (ImageView) view.findViewById(R.id.iv_head);

        tvPublish = (TextView) view.findViewById(R.id.tv_publish);
        tvCollect = (TextView) view.findViewById(R.id.tv_collect);
        tvShare = (TextView) view.findViewById(R.id.tv_share);
        tvHistory = (TextView) view.findViewById(R.id.tv_history);
        tvSetting = (TextView) view.findViewById(R.id.tv_setting);

        // All the findViewById lookups above must finish first, because these listeners and
        // initData dereference the fields.
        tvAccount.setOnClickListener(this);
        tvWeixin.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvWeiBo.setOnClickListener(this);
        layoutMyInfo.setOnClickListener(this);
        tvPublish.setOnClickListener(this);
        tvCollect.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvHistory.setOnClickListener(this);
        tvSetting.setOnClickListener(this);
        // The first render comes from the current user here. Later renders come from the events
        // handled in onEventMainThread.
        initData();
        // Paired with the unregister in onDestroy. Events posted before this line are not
        // delivered to this fragment.
        EventBus.getDefault().register(this);
        // CustomShareListener keeps the fragment only through a WeakReference, so the share SDK
        // holding the listener does not keep this fragment reachable.
        mShareListener = new CustomShareListener(this);
        // The board offers exactly the four platforms listed. Its click callback, not the board
        // itself, performs the share.
        mShareAction = new ShareAction(getActivity())
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        UMWeb web = new UMWeb("http://a.app.qq.com/o/simple.jsp?pkgname=com.renrario.market");
                        web.setTitle(getString(R.string.app_name));//标题
                        web.setDescription(getString(R.string.app_detail));//描述
                        web.setThumb(new UMImage(getActivity(), R.drawable.icon));  //本地的资源文件
                        new ShareAction(getActivity())
                                .withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(mShareListener)
                                .share();
                    }
                });
    }

    public static String mAppid;

    public static Tencent mTencent;

    /**
     * Filled from the last QQ authorization reply and null until one completes.
     */
    private String openID = null;

    /**
     * A null user shows the login entries and hides the profile. Otherwise it fills phone,
     * referral code, points and avatar. It only reads current state and redraws, so calling it
     * again after each event is harmless.
     */
    protected void initData() {
        if (ExcavatorApp.getInstance().getUserInfo() == null) {
            layoutLogin.setVisibility(View.VISIBLE);
            layoutMyInfo.setVisibility(View.GONE);
        } else {
            layoutLogin.setVisibility(View.GONE);
            layoutMyInfo.setVisibility(View.VISIBLE);
            tvPhone.setText(ExcavatorApp.getInstance().getUserInfo().getMobile());
            // code_tuijian and jifen are format strings; the referral code and the score are their
            // single arguments.
            tvCode.setText(getString(R.string.code_tuijian, ExcavatorApp.getInstance().getUserInfo().getRcode()));
            tvJifen.setText(getString(R.string.jifen, ExcavatorApp.getInstance().getUserInfo().getScore()));
            // Glide is bound to this fragment, so the load follows its lifecycle; server_img shows
            // while the avatar loads.
            Glide.with(this).load(ExcavatorApp.getInstance().getUserInfo().getImage_url()).
                    placeholder(R.drawable.server_img)
                    .into(ivHead);
        }

    }

    @Override
    public void onClick(View v) {
        // The entries wrapped in dependLogin open their screen only when it returns true. Share
        // and history open without that check, and the WeChat and Weibo cases do nothing.
        switch (v.getId()) {
            case R.id.tv_login_account:
                LoginActivity.startIntent(getActivity(), 0);
                break;
            case R.id.tv_login_weixin:
                break;
            case R.id.tv_login_qq:
                loginManager = LoginManager.getInstance(getActivity());
                // qqListener is created as a BaseUiListener, so this cast from IUiListener holds.
                // The login result later comes back through onActivityResult.
                loginManager.QQLogin((BaseUiListener) qqListener);
                break;
            case R.id.tv_login_weibo:
                break;
            case R.id.user_info:
                if (dependLogin()) {
                    MyDetailInfoActivity.startIntent(getActivity());
                }
                break;
            case R.id.tv_publish://我的发布
                if (dependLogin()) {
                    MyPublishActivity.startIntent(getActivity());
                }

                break;
            case R.id.tv_collect: //我的收藏
                if (dependLogin()) {
                    MyCollectActivity.startIntent(getActivity(), MachTypeFragment.MACHTYPE_ALL);
                }

                break;
            case R.id.tv_share: //分享
                // This opens the board built in onViewCreated; the actual share happens in its
                // click callback.
                mShareAction.open();
                break;
            case R.id.tv_history: //我的历史
                MyHistoryActivity.startIntent(getActivity(), MachTypeFragment.MACHTYPE_ALL);
                break;
            case R.id.tv_setting: //设置
                if (dependLogin()) {
                    SettingActivity.startIntent(getActivity());
                }
                break;
        }

    }

    /**
     * EventBus delivers to this method on the main thread by its name. All three handled event
     * types redraw through initData, and any other BaseEvent is ignored.
     */
    public void onEventMainThread(BaseEvent event) {
        if (event instanceof UpdateUserInfoEvent) {
            initData();
        } else if (event instanceof LogoutEvent) {
            initData();
        } else if (event instanceof LoginEvent) {
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this the bus would keep delivering to, and keep a reference to, a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("onActivityResult", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // Every result goes to the Tencent SDK first, with qqListener as the receiver of its login
        // replies.
        Tencent.onActivityResultData(requestCode,resultCode,data,qqListener);

        // When the request code is 10100 and the result code is 11101, the data is also passed to
        // handleResultData with the same listener.
        if (requestCode == 10100) {
            if (resultCode == 11101) {
                Tencent.handleResultData(data, qqListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the QQ authorization reply. The success toast appears before any key is read.
     * getString throws JSONException when openid or access_token is missing, which skips
     * QQLoginIn. Nickname, avatar and gender use optString, so they become empty strings when
     * absent.
     */
    private IUiListener qqListener = new BaseUiListener(getActivity()) {
        @Override
        protected void doComplete(JSONObject values) {
            try {
                ToastUtils.show(getActivity(), getResources().getString(R.string.login_success));
                openID = values.getString("openid");
                String token = values.getString("access_token");
                String url = String.format("https://graph.qq.com/user/get_user_info?"
                        + "access_token=%s&oauth_consumer_key=%s&openid=%s", token, "YOUR_QQ_APP_ID", openID);
                QQLoginIn(openID, values.optString("nickname"), values.optString("figureurl_qq_1"),
                        values.optString("gender"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };


    /**
     * The request is queued under TASK_QQ_LOGIN, the same code onHttpResponse switches on when the
     * reply is handled.
     */
    private void QQLoginIn(String openid, String nickname, String headpic, String sex) {
        NoHttpManager.getInstance().add(getActivity(), RequestFactory.TASK_QQ_LOGIN,
                RequestFactory.createQQLoginRequest(openid, nickname, headpic, sex),
                new HandlerResponseListener(callback));
    }

    /**
     * A static nested class, so it holds no implicit reference to the fragment. Each callback
     * reaches the activity through the weak reference to show a toast.
     */
    private static class CustomShareListener implements UMShareListener {
        private WeakReference<MineFragment> mFragment;

        private CustomShareListener(MineFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            // The favorite case is matched by the enum's name string and shows a saved message
            // instead of the share message.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                ToastUtils.show(mFragment.get().getActivity(), "收藏成功");
            } else {
                // No toast is shown for the twelve platforms listed. For example, a QQ share shows
                // the success toast, while an EMAIL share shows nothing.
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
                    ToastUtils.show(mFragment.get().getActivity(), "分享成功");
                }
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Same twelve-platform exclusion as onResult. For those platforms a failure produces
            // neither a toast nor a log line.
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
                ToastUtils.show(mFragment.get().getActivity(), "分享失败");
                if (t != null) {
                    Log.d("throw", "throw:" + t.getMessage());
                }
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancel shows its toast for every platform, with no exclusion list.
            ToastUtils.show(mFragment.get().getActivity(), "分享取消");
        }
    }

    /**
     * Built once in onViewCreated; share taps only open it.
     */
    private ShareAction mShareAction;//分享的 Actionn


    private UMShareListener mShareListener;//分享的 listener
}
