/*
 * Static helpers that build, configure and immediately show the app's alert and progress dialogs.
 * They return the shown instance so callers can dismiss or update it later. The shorter alert
 * overloads pass nulls to the full one. A null or empty button label leaves that button untouched
 * and without a listener, because the dialog's setters ignore empty text.
 */
package com.renrario.market.dialog;

import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

public class DialogUitls {
	

	/**
	 * Shows a two-button alert with no custom view.
	 */
	public static MateriaAlertlDialog showAlerDialog(Context context, String title,
			String content, String positiveStr,
			OnClickListener positiveListener, String negativeStr, OnClickListener negativeListener, boolean cancelable) {
		// A null content view makes setView add nothing, so the dialog shows only the title,
		// message and buttons.
		return showAlerDialog(context, title, content, null, positiveStr, positiveListener,
				negativeStr, negativeListener, cancelable);
	}
	
	public static MateriaAlertlDialog showAlerDialog(Context context, String title,
			String content, View contentView, String positiveStr,
			OnClickListener positiveListener, String negativeStr, OnClickListener negativeListener, boolean cancelable) {
		MateriaAlertlDialog dialog = new MateriaAlertlDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setView(contentView);
		dialog.setPositiveButtom(positiveStr, positiveListener);
		dialog.setNagativeButtom(negativeStr, negativeListener);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
	
	public static MateriaAlertlDialog showAlerDialog(Context context, String title,
			String content, String positiveStr,
			OnClickListener positiveListener, boolean cancelable) {
		// The null negative label and listener mean the negative button is never configured; only
		// the positive one can appear.
		return showAlerDialog(context, title, content, positiveStr,
				positiveListener, null, null, cancelable);
	}
	
	/**
	 * The title argument becomes the progress message text rather than a window title.
	 */
	public static MaterialProgressDialog showProgressDialog(Context context, CharSequence title, OnCancelListener cancelListener){
		MaterialProgressDialog progressDialog = new MaterialProgressDialog(context);
		progressDialog.setMessage(title);
		progressDialog.setOnCancelListener(cancelListener);
		progressDialog.show();
		return progressDialog;
	}
}
