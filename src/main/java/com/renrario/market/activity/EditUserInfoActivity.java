/*
 * Edits the user's nickname. The starting value arrives as the "nickname" extra set by
 * startIntent, and the keyboard opens on entry. Submitting a non-blank trimmed name sends an edit
 * request. onHttpResponse handles the reply: on success it stores the updated user in shared
 * storage and in the app singleton, posts UpdateUserInfoEvent and closes the screen; on failure it
 * shows the server message.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.UserInfo;
import com.renrario.market.event.UpdateUserInfoEvent;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;
import com.renrario.market.util.ToastUtils;
import com.ypy.eventbus.EventBus;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {
    private EditText edit;
    private TextView tvSubmit;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        switch (what) {
            case RequestFactory.TASK_EDIT_USERINFO:
                JsonResult<UserInfo> result = JsonResult.parse(response, new TypeToken<JsonResult<UserInfo>>() {
                }.getType());
                if (result.isSuccess()) {
                    SharedHelper.getInstance().putString("userinfo", JsonUtils.toJson(result.getResult()));
                    ExcavatorApp.getInstance().setUserInfo(result.getResult());
                    EventBus.getDefault().post(new UpdateUserInfoEvent());
                    finish();
                } else {
                    ToastUtils.show(mContext, result.getMsg());
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_userinfo);
        // Asks for the soft keyboard to be shown as the screen opens so the user can type right
        // away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        initView();
    }

    private void initView() {
        edit = (EditText) findViewById(R.id.edit);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        tvSubmit.setOnClickListener(this);
        // A missing extra yields null, which leaves the field empty.
        edit.setText(getIntent().getStringExtra("nickname"), null);
    }

    public static void startIntent(Context context, String nickname) {
        Intent it = new Intent(context, EditUserInfoActivity.class);
        it.putExtra("nickname", nickname);
        context.startActivity(it);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                // The name is trimmed before both the check and the request, so a name made only
                // of spaces is rejected and surrounding spaces are never sent.
                String nickName = edit.getText().toString().trim();
                if (TextUtils.isEmpty(nickName)) {
                    ToastUtils.show(mContext, "请输入昵称！");
                    return;
                }
                RequestFactory.doEditUserInfo(this, callback, 2, nickName);
                break;

            default:
                break;
        }
    }
}
