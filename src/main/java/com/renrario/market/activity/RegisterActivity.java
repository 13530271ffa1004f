/*
 * Handles the phone number and SMS code step for both registration and password recovery, chosen
 * by the "type" extra. Tapping tv_code asks the matching endpoint to send a code, and Next sends
 * the number and code for checking. When the TASK_VERIFY_SMSCODE reply succeeds, the screen hands
 * the mode and the verified number to SetPasswordActivity and closes. A text watcher enables Next
 * only while both fields have text, and the stricter length checks run when a button is tapped.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.entity.JsonResult;
import com.renrario.market.entity.SMSResponce;
import com.renrario.market.http.RequestFactory;
import com.renrario.market.listener.AfterTextWatcher;
import com.renrario.market.util.ToastUtils;

/**
 * 注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	static final String TAG = "RegisterActivity";
	
	/**
	 * Any value other than TYPE_REGISTER takes the else branches in initView and onClick, which
	 * are the password recovery paths.
	 */
	public static final int TYPE_REGISTER = 0;
	public static final int TYPE_FORGET = 1;
	
	private EditText editPhone,editCode;
	private TextView tvCode;
	private Button btnNext;
	private CheckBox box;
	
	private int type;
	
	/**
	 * Set only when Next is clicked, so the TASK_VERIFY_SMSCODE response passes the verified number to
	 * SetPasswordActivity. The tv_code branch uses its own local.
	 */
	private String phone;
	
	/**
	 * Runs after every edit to either field, keeping the Next button's enabled state current.
	 */
	private AfterTextWatcher textWatcher = new AfterTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			checkCommit();
		}
	};
	
	@Override
	protected void onHttpResponse(int what, String response) {
		super.onHttpResponse(what, response);
		switch (what) {
		case RequestFactory.TASK_GET_SMSCODE:
			JsonResult<SMSResponce> smsres = JsonResult.parse(response, new TypeToken<JsonResult<SMSResponce>>(){}.getType());
			// The server message is shown whether or not sending the code succeeded.
			ToastUtils.show(mContext, smsres.getMsg());
			break;
		case RequestFactory.TASK_VERIFY_SMSCODE:
			JsonResult<String> res = JsonResult.parse(response, new TypeToken<JsonResult<String>>(){}.getType());
			// A failed verification shows nothing, and the user stays on this screen.
			if(res.isSuccess()){
				SetPasswordActivity.startIntent(mContext,type,phone);
				finish();
			}
			break;
		default:break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		type = this.getIntent().getIntExtra("type", TYPE_REGISTER);
		this.initView();
	}

	private void initView(){
		editPhone = (EditText)this.findViewById(R.id.edit_phone);
		editCode = (EditText)this.findViewById(R.id.edit_code);
		tvCode = (TextView)this.findViewById(R.id.tv_code);
		btnNext = (Button)this.findViewById(R.id.btn_next);
		
		box = (CheckBox)this.findViewById(R.id.box);
		
		btnNext.setOnClickListener(this);
		tvCode.setOnClickListener(this);
		this.findViewById(R.id.tv_protocol).setOnClickListener(this);
		

		editPhone.addTextChangedListener(textWatcher);
		editCode.addTextChangedListener(textWatcher);
		
		if(type == TYPE_REGISTER){
			this.findViewById(R.id.agree).setVisibility(View.VISIBLE);
			this.findViewById(R.id.tv_forget_hint).setVisibility(View.GONE);
			((TextView)findViewById(R.id.activity_title)).setText(R.string.register);
		}else{
			this.findViewById(R.id.agree).setVisibility(View.GONE);
			this.findViewById(R.id.tv_forget_hint).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.activity_title)).setText(R.string.verify_mobile);
		}
		
	}
	
	public static void startIntent(Context con,int type){
		Intent it = new Intent(con,RegisterActivity.class);
		it.putExtra("type", type);
		con.startActivity(it);
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.tv_code:
			String phone = editPhone.getText().toString().trim();
			// Only the length is checked. A trimmed entry under 11 characters, such as a 10-digit
			// one, is rejected, and longer entries pass.
			if(phone.length() < 11){
				ToastUtils.show(mContext, R.string.please_input_phone);
				return;
			}
			//注册
			if(type == TYPE_REGISTER){
				RequestFactory.getSMSCode(this, callback, phone);
			}else{
				//忘记密码
				RequestFactory.getPwdSMSCode(this, callback, phone);
			}
			break;
		case R.id.btn_next:
			this.phone = editPhone.getText().toString().trim();
			String smsCode = editCode.getText().toString().trim();
			if(this.phone.length() < 11){
				ToastUtils.show(mContext, R.string.please_input_phone);
				return;
			}
			// The code must be exactly 4 characters after trimming, so 3 or 5 characters are
			// rejected.
			if(smsCode.length() != 4){
				ToastUtils.show(mContext, R.string.please_input_smscode);
				return;
			}
			if(!box.isChecked()){
				ToastUtils.show(mContext, R.string.please_agree_protocol);
				return;
			}
			if(type == TYPE_REGISTER){
				RequestFactory.doVerifySMSCode(this, callback, this.phone, smsCode);
			}else{
				RequestFactory.doVerifyPwdSMSCode(this, callback, this.phone,smsCode);
			}
			break;
		case R.id.tv_protocol:
			ProtocolActivity.startIntent(this);
			break;
		default:break;
		}
	}
	
	private void checkCommit(){
		String phone = editPhone.getText().toString();
		String code = editCode.getText().toString();
		// The text is not trimmed here, so a field holding only spaces enables Next, but the
		// length checks in onClick still reject it.
		btnNext.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code));
	}

	
}
