/*
 * Progress dialog that inflates its message layout up front, so setMessage works before showing.
 * In onCreate it sets that layout as the content and sizes the centered window to 70% of the
 * display width, with height following the content. Touching outside never closes it.
 */
package com.renrario.market.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renrario.market.R;

@SuppressLint("InflateParams")
public class MaterialProgressDialog extends AlertDialog {

	private View layout;
	private TextView tvMessage;

	public MaterialProgressDialog(Context context) {
		this(context, R.style.ProgressDialogTheme);
	}
	
	public MaterialProgressDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	private void init(Context context) {
		// Inflated without a parent. The message view is looked up here so setMessage can run
		// before onCreate.
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null, false);
		tvMessage = (TextView) layout.findViewById(R.id.tv_message);
		setCanceledOnTouchOutside(false);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		WindowManager m = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Example: a 720-pixel-wide display gives (int)(720 * 0.7) = 504 pixels.
		p.width = (int) (d.getWidth() * 0.7);
		window.setAttributes(p);
	}

	@Override
	public void setMessage(CharSequence message) {
		// Writes into the custom text view instead of AlertDialog's own message area. Unlike the
		// alert dialog, empty or null text is still applied and made visible.
		tvMessage.setText(message);
		tvMessage.setVisibility(View.VISIBLE);
	}
	
	public void setMessage(int messageId) {
		tvMessage.setText(messageId);
		tvMessage.setVisibility(View.VISIBLE);
	}
}
