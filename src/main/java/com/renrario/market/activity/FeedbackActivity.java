/*
 * Collects free-text feedback of up to 500 characters and sends it. A text watcher keeps a live
 * count, cuts overlong input and enables the send button only while there is text. The click
 * handler posts the text. onHttpResponse closes the screen on success and shows the server message
 * either way.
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
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.AfterTextWatcher;
import com.renrario.market.util.ToastUtils;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText input;
    private TextView tv;
    private Button btn;

    @Override
    protected void onHttpResponse(int what, String response) {
        super.onHttpResponse(what, response);
        // The task code is not checked, so any response arriving on this screen is parsed as the
        // feedback result. The message toast shows on both success and failure.
        JsonResult<String> result = JsonResult.parse(response, new TypeToken<JsonResult<String>>() {
        }.getType());
        if (result.isSuccess()) {
            finish();
        }
        ToastUtils.show(mContext, result.getMsg());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        initView();
    }

    private void initView() {
        btn = (Button) findViewById(R.id.btn_send);
        input = (EditText) findViewById(R.id.input);
        tv = (TextView) findViewById(R.id.tv_count);
        input.addTextChangedListener(watcher);
        btn.setOnClickListener(this);
    }

    public static void startIntent(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    private AfterTextWatcher watcher = new AfterTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            // Cutting the text back to 500 fires this watcher again with exactly 500 characters,
            // and that pass updates the counter. For example, pasting up to 520 characters ends
            // with the field holding 500 and the counter at 500/500. The cursor is then moved to
            // the end, since replacing the text does not leave it there.
            if (s.length() <= 500) {
                tv.setText(s.length() + "/500");

            } else {
                input.setText(s.subSequence(0, 500));
                input.setSelection(input.getText().length());
            }

            btn.setEnabled(s.length() > 0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:            // 发送按钮
                // The text is sent as typed, without trimming, so input made only of spaces passes
                // the emptiness check.
                String content = input.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    RequestFactory.doFeedback(this, callback, content);
                } else {
                    ToastUtils.show(mContext, R.string.please_input_content);
                }
                break;

            default:
                break;
        }
    }
}
