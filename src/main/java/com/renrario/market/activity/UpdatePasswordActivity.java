/*
 * Lets a user change their password using three inputs: the current password, a new one, and the
 * new one repeated. Every edit in any field runs checkCommit, which copies all three texts into
 * pwd1..pwd3 and enables OK only when none is empty. A click checks those copies and sends the
 * current and new passwords through RequestFactory.doEditPwd. The reply reaches onHttpResponse,
 * which shows the server message in a toast and closes the screen on success.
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
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.AfterTextWatcher;
import com.renrario.market.util.ToastUtils;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText editPwd1;
    private EditText editPwd2;
    private EditText editPwd3;

    private Button btnOk;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        JsonResult<String> result = JsonResult.parse(response, new TypeToken<JsonResult<String>>() {}.getType());
        if (result.isSuccess()) {
            ToastUtils.show(mContext, result.getMsg());
            finish();
            return;
        }

        ToastUtils.show(mContext, result.getMsg());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView();
    }

    private void initView() {
        editPwd1 = (EditText) findViewById(R.id.edit_pwd1);
        editPwd2 = (EditText) findViewById(R.id.edit_pwd2);
        editPwd3 = (EditText) findViewById(R.id.edit_pwd3);
        btnOk = (Button) findViewById(R.id.btn_ok);

        editPwd1.addTextChangedListener(new InputTextWatcher());
        editPwd2.addTextChangedListener(new InputTextWatcher());
        editPwd3.addTextChangedListener(new InputTextWatcher());

        btnOk.setOnClickListener(this);
    }

    public static void startIntent(Context context) {
        Intent it = new Intent(context, UpdatePasswordActivity.class);
        context.startActivity(it);
    }

    /**
     * Refreshed by checkCommit on every text change; UpdatePwd reads these copies rather than the
     * EditTexts.
     */
    private String pwd1;
    private String pwd2;
    private String pwd3;

    private void checkCommit() {
        pwd1 = editPwd1.getText().toString();
        pwd2 = editPwd2.getText().toString();
        pwd3 = editPwd3.getText().toString();

        btnOk.setEnabled(!TextUtils.isEmpty(pwd1) && !TextUtils.isEmpty(pwd2) && !TextUtils.isEmpty(pwd3));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                UpdatePwd();
                break;
        }
    }

    /**
     * Two local checks run before any request. If the new password (pwd2) equals the current one
     * (pwd1), a toast rejects it. If the repeat (pwd3) differs from pwd2, a toast reports the
     * mismatch. Only when both checks pass are pwd1 and pwd2 sent; pwd3 is used only for the
     * comparison.
     */
    private void UpdatePwd() {
        if (pwd1.equals(pwd2)) {
            ToastUtils.show(this, "新密码和以前的密码相同，请重新设置");
        } else if (!pwd2.equals(pwd3)) {
            ToastUtils.show(this, "2次输入的新密码不一致");
        } else {
            RequestFactory.doEditPwd(this, callback, pwd1, pwd2);
        }
    }

    class InputTextWatcher extends AfterTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            checkCommit();
        }
    }
}
