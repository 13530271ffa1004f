/*
 * Signs the user in either with phone and password or through QQ. The phone form sends a login
 * request once both fields are filled; the reply is stored as "userinfo". The "type" extra decides
 * whether the screen then just closes after posting LoginEvent or opens MainActivity. The QQ path
 * starts the SDK login and receives the openid and profile fields in qqListener. QQLoginIn sends
 * them to the server, and the reply replaces the task with MainActivity. onActivityResult hands
 * SDK results back to qqListener.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.QuickLoginRetrun;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.event.LoginEvent;
import com.renrario.market.external.BaseUiListener;
import com.renrario.market.external.LoginManager;
import com.renrario.market.http.HandlerResponseListener;
import com.renrario.market.http.NoHttpManager;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.AfterTextWatcher;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.ypy.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = "LoginActivity";
    private TextView tvLoginQq, tvRegister, tvForget;
    private EditText editPhone, editPwd;
    private Button btnLogin;

    public static Tencent mTencent;
    public static String mAppid;
    private String openID = null;
    private LoginManager loginManager;
    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
            case RequestFactory.TASK_LOGIN:
                JsonResult<UserInfo> result = JsonResult.parse(response, new TypeToken<JsonResult<UserInfo>>() {
                }.getType());
                // Type 0, the default when startIntent is called without a type, closes this
                // screen so the caller resumes and can react to LoginEvent. Any other value opens
                // MainActivity instead and posts no event. The returns leave the method before the
                // outer break.
                if (result.isSuccess()) {
                    switch (getIntent().getIntExtra("type", 0)) {
                        case 0:
                            SharedHelper.getInstance().putString(
                                    "userinfo",
                                    JsonUtils.toJson(result.getResult()));
                            EventBus.getDefault().post(new LoginEvent());
                            finish();
                            return;
                        default:
                            SharedHelper.getInstance().putString(
                                    "userinfo",
                                    JsonUtils.toJson(result.getResult()));
                            startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                            return;
                    }
                } else {
                    ToastUtils.show(mContext, result.getMsg());
                }
                break;
            // The QQ user is stored as "userinfo" like an account login. CLEAR_TASK only takes
            // effect together with NEW_TASK. Together they clear the whole task, including this
            // screen, so no finish call is needed.
            case RequestFactory.TASK_QQ_LOGIN:
                JsonResult<QuickLoginRetrun> qqResult = JsonResult.parse(response, new TypeToken<JsonResult<QuickLoginRetrun>>() {
                }.getType());
                if (qqResult.isSuccess()) {
                    SharedHelper.getInstance().putString("userinfo", JsonUtils.toJson(qqResult.getResult()));
                    ToastUtils.show(this,"登录成功");
                    Intent intent=new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }else {
                    ToastUtils.show(this,qqResult.getMsg());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initView();
    }

    private void initView() {
        tvLoginQq = (TextView) findViewById(R.id.tv_login_qq);
        tvRegister = (TextView) findViewById(R.id.tv_register);
        tvForget = (TextView) findViewById(R.id.tv_forget);
        editPhone = (EditText) findViewById(R.id.edit_phone);
        editPwd = (EditText) findViewById(R.id.edit_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvLoginQq.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        editPhone.addTextChangedListener(textWatcher);
        editPwd.addTextChangedListener(textWatcher);
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void startIntent(Context context, int type) {
        Intent it = new Intent(context, LoginActivity.class);
        it.putExtra("type", type);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                RegisterActivity.startIntent(this, RegisterActivity.TYPE_REGISTER);
                break;
            case R.id.btn_login:
                String phone = editPhone.getText().toString().trim();
                String pwd = editPwd.getText().toString().trim();
                // Only the phone length is checked: anything under 11 characters is rejected, so a
                // 10-character entry shows the phone prompt. The password only has to be
                // non-empty, which textWatcher handles by disabling the button whenever either
                // trimmed field is empty.
                if (phone.length() < 11) {
                    ToastUtils.show(mContext, R.string.please_input_phone);
                    return;
                }
                RequestFactory.doLogin(this, callback, phone, pwd);
                break;
            case R.id.tv_forget:
                RegisterActivity.startIntent(this, RegisterActivity.TYPE_FORGET);
                break;
            case R.id.tv_login_qq:
                // The cast holds because qqListener is built as an anonymous BaseUiListener
                // subclass.
                loginManager = LoginManager.getInstance(this);
                loginManager.QQLogin((BaseUiListener) qqListener);
                break;

            default:
                break;
        }
    }

    /**
     * Called by the SDK on a successful QQ authorization. openid and access_token are read with
     * getString, so if either is absent a JSONException is thrown and only logged, and no server
     * login happens. The profile fields use optString and become empty strings when missing.
     */
    private IUiListener qqListener = new BaseUiListener(this) {
        @Override
        protected void doComplete(JSONObject values) {
            try {
                ToastUtils.show(LoginActivity.this,LoginActivity.this.getResources().getString(R.string.login_success));
                openID = values.getString("openid");
                String access_token = values.getString("access_token");
                String getuserinfo = String
                        .format("https://graph.qq.com/user/get_user_info?access_token=%s&oauth_consumer_key=%s&openid=%s",
                                access_token, "YOUR_QQ_APP_ID", openID);
                ToastUtils.show(LoginActivity.this, values.toString());
                QQLoginIn(openID, values.optString("nickname"), values.optString("figureurl_qq_1"),
                        values.optString("gender"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private AfterTextWatcher textWatcher = new AfterTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Reads both fields rather than s, because one watcher serves both inputs and s is
            // only the field that changed.
            String phone = editPhone.getText().toString().trim();
            String pwd = editPwd.getText().toString().trim();
            btnLogin.setEnabled(
                    !TextUtils.isEmpty(phone) &&
                            !TextUtils.isEmpty(pwd)
            );
        }
    };


    // QQ快捷登录
    private void QQLoginIn(String openid, String nickname, String figureurl_qq_1, String gender) {
        // Queues the QQ login request under TASK_QQ_LOGIN with a HandlerResponseListener wrapping
        // the same callback the other requests use. The reply therefore lands in the TASK_QQ_LOGIN
        // branch of onHttpResponse.
        NoHttpManager.getInstance().add(this, RequestFactory.TASK_QQ_LOGIN,
                RequestFactory.createQQLoginRequest(openid, nickname, figureurl_qq_1, gender),
                new HandlerResponseListener(callback));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d("onActivityResult", "-->onActivityResult " + requestCode
                + " resultCode=" + resultCode);
        // Every result is passed to the SDK first so it can deliver a QQ login result to
        // qqListener. For one specific pair of request and result codes, handleResultData is also
        // called with the same listener. The base class gets the result last.
        Tencent.onActivityResultData(requestCode, resultCode, data,qqListener);

        if (requestCode == 10100 && resultCode == 11101) {
            Tencent.handleResultData(data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
