/*
 * Custom alert dialog that inflates its whole layout in the constructor, so setters can fill the
 * title, message, extra content and buttons before the dialog is shown. onCreate then installs
 * that layout and sizes the centered window to 80% of the screen width. Each text setter makes its
 * view visible only when given non-empty text. A button runs its listener if one is given, and
 * otherwise cancels and dismisses the dialog.
 */
package com.renrario.market.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrario.market.R;

@SuppressLint("InflateParams")
public class MateriaAlertlDialog extends Dialog {
	/**
	 * Root of the inflated layout. It is inflated without a parent so that onCreate can hand it to
	 * setContentView.
	 */
	private View layout;

	private TextView tvTitle, tvContent;
	private Button btnNag, btnPos;
	/**
	 * Container for an optional caller-supplied view, filled by setView.
	 */
	private LinearLayout contentView;

	public MateriaAlertlDialog(Context context) {
		this(context, R.style.DialogTheme);
	}

	public MateriaAlertlDialog(Context context, int theme) {
		super(context, theme);
		
		init(context);
	}

	/**
	 * Called from the constructor, so every view field is non-null before any setter runs.
	 */
	private void init(Context context) {
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null, false);
		tvTitle = (TextView) layout.findViewById(R.id.tv_title);
		tvContent = (TextView) layout.findViewById(R.id.tv_content);
		btnNag = (Button) layout.findViewById(R.id.btn_nagative);
		btnPos = (Button) layout.findViewById(R.id.btn_positive);
		contentView = (LinearLayout) layout.findViewById(R.id.content_view);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager m = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		m.getDefaultDisplay().getMetrics(metric);
		WindowManager.LayoutParams p = window.getAttributes();
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Example: on a 1080-pixel-wide screen the width becomes (int)(1080 * 0.8) = 864 pixels,
		// while the height follows the content.
		p.width = (int) (metric.widthPixels * 0.8);
		window.setAttributes(p);
	}

	public void setView(View view) {	
		if (view != null) {
			// The container is fixed at full width and 800 pixels tall before the view is added. A
			// null view leaves it untouched.
			contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800));
			contentView.addView(view);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null or empty title leaves the title view's text and visibility as they were.
		if (!TextUtils.isEmpty(title)) {
			tvTitle.setText(title);
			tvTitle.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// Unlike the text overload, a resource id is applied and shown without any emptiness
		// check.
		tvTitle.setText(titleId);
		tvTitle.setVisibility(View.VISIBLE);
	}

	public void setMessage(CharSequence message) {
		if (!TextUtils.isEmpty(message)) {
			tvContent.setText(message);
			tvContent.setVisibility(View.VISIBLE);
		}
	}

	public void setMessage(int messageId) {
		tvContent.setText(messageId);
		tvContent.setVisibility(View.VISIBLE);
	}

	public void setNagativeButtom(String negativeStr,
			final OnClickListener negativeListener) {
		// An empty label means no listener is attached and the button's visibility is left
		// unchanged.
		if (!TextUtils.isEmpty(negativeStr)) {
			btnNag.setText(negativeStr);
			btnNag.setVisibility(View.VISIBLE);
			btnNag.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When a listener is supplied, the dialog stays open. The listener receives
					// this dialog and the button's view id as its which argument, so it must close
					// the dialog itself.
					if (negativeListener != null) {
						negativeListener.onClick(MateriaAlertlDialog.this,
								R.id.btn_nagative);
					} else {
						// cancel triggers any registered cancel listener before the dialog closes.
						MateriaAlertlDialog.this.cancel();
						MateriaAlertlDialog.this.dismiss();
					}
				}
			});
		}
	}
	
	public void setPositiveButtom(String positiveStr,
			final OnClickListener positiveListener) {
		if (!TextUtils.isEmpty(positiveStr)) {
			btnPos.setText(positiveStr);
			btnPos.setVisibility(View.VISIBLE);
			btnPos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same rule as the negative button: with a listener the dialog is left open,
					// and the listener receives the positive button's id.
					if (positiveListener != null) {
						positiveListener.onClick(MateriaAlertlDialog.this,
								R.id.btn_positive);
					} else {
						MateriaAlertlDialog.this.cancel();
						MateriaAlertlDialog.this.dismiss();
					}
				}
			});
		}
	}
}
