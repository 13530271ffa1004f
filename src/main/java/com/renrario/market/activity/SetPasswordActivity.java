/*
 * Sets a password for a phone number passed in by the previous screen, either to finish
 * registration or to reset a forgotten password, as chosen by the "type" extra. The Done button is
 * enabled only while both password fields hold text. Pressing it checks length and match, then
 * sends a register or reset request. Any reply is parsed as a user record: success stores it,
 * announces the login and returns to the main screen, and the server's message is shown either
 * way.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.event.LoginEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.AfterTextWatcher;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

/**
 * 注册、修改密码
 */
public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {
    private EditText editPwd1;
    private EditText editPwd2;
    private Button btnDone;
    /**
     * Register or reset mode, read once in onCreate before initView uses it to set up the fields.
     */
    private int type;
    /**
     * Optional code field sent as rcode; it is shown only in register mode, though its text is
     * sent in both modes.
     */
    private EditText editCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        type = getIntent().getIntExtra("type", RegisterActivity.TYPE_REGISTER);
        initView();
    }

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        // Every reply is handled the same way, whatever its request code.
        JsonResult<UserInfo> result = JsonResult.parse(response, new TypeToken<JsonResult<UserInfo>>() {
        }.getType());
        if (result.isSuccess()) {
            // Saves the returned user as JSON under "userinfo", the key SettingActivity clears on
            // logout.
            SharedHelper.getInstance().putString("userinfo", JsonUtils.toJson(result.getResult()));
            EventBus.getDefault().post(new LoginEvent());

            Intent it = new Intent(mContext, MainActivity.class);
            it.putExtra("type", 2);
            // CLEAR_TOP brings back an existing MainActivity and closes the screens above it, this
            // one included.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(it);
            finish();
        }
        ToastUtils.show(mContext, result.getMsg());

    }

    private void initView() {
        editPwd1 = (EditText) findViewById(R.id.edit_pwd);
        editPwd2 = (EditText) findViewById(R.id.edit_pwd2);
        editCode = (EditText) findViewById(R.id.edit_recommend_code);
        btnDone = (Button) findViewById(R.id.btn_done);
        editPwd1.addTextChangedListener(new InputTextWatcher());
        editPwd2.addTextChangedListener(new InputTextWatcher());
        btnDone.setOnClickListener(this);
        if (type == RegisterActivity.TYPE_REGISTER) {//注册
            editCode.setVisibility(View.VISIBLE);
            editPwd1.setHint(R.string.hint_pwd);
        } else {
            editPwd1.setHint(R.string.hint_new_pwd);
            editCode.setVisibility(View.GONE);
        }
    }

    /**
     * Callers must pass the phone, since onClick reads it back from this intent when sending.
     */
    public static void startIntent(Context context, int type, String phone) {
        Intent it = new Intent(context, SetPasswordActivity.class);
        it.putExtra("phone", phone);
        it.putExtra("type", type);
        context.startActivity(it);
    }

    class InputTextWatcher extends AfterTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            checkCommit();
        }
    }

    private void checkCommit() {
        String pwd1 = editPwd1.getText().toString();
        String pwd2 = editPwd2.getText().toString();
        // Checks untrimmed text, so spaces alone enable the button; onClick trims and then rejects
        // them.
        if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            btnDone.setEnabled(false);
        } else {
            btnDone.setEnabled(true);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_done:
                String phone = getIntent().getStringExtra("phone");
                String pwd = editPwd1.getText().toString().trim();
                String pwd2 = editPwd2.getText().toString().trim();
                String rcode = editCode.getText().toString().trim();
                // Trimmed length must be 6 to 20: "  abcde  " enables Done but is 5 long after
                // trimming and is refused.
                if (pwd.length() < 6 || pwd.length() > 20) {
                    ToastUtils.show(mContext, R.string.please_input_pwd);
                } else if (!pwd.equals(pwd2)) {
                    ToastUtils.show(mContext, R.string.pwd_not_same);
                } else {
                    if (type == RegisterActivity.TYPE_REGISTER) {//注册
                        RequestFactory.doRegister(this, callback, phone, pwd, rcode);
                    } else {
                        RequestFactory.doForgetPwd(this, callback, phone, pwd, rcode);
                    }
                }
                break;
        }

    }
}
