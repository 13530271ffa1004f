/*
 * Wraps the city picker layout in a dialog that touching outside cannot close, and exposes the
 * picker and its two buttons as public fields for callers to wire up. These fields stay null until
 * onCreate runs on the first show, so listeners must be attached after showing.
 */
package com.renrario.market.cityselect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

import com.renrario.market.R;

public class DialogCityPickerView extends Dialog {
	
	public static final int DEFAULT_STYLE = R.style.DialogTheme;
	private Context context;
	public CityPicker cityPicker;
	public Button btnCancelSelect, btnConfirmSelect;
	
	public DialogCityPickerView(Context context){
		this(context, DEFAULT_STYLE);
	}
	
	public DialogCityPickerView(Context context, int theme) {
		super(context, theme);
		this.context = context;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_cityselect_layout);
		btnCancelSelect = (Button) findViewById(R.id.btn_cancel_select);
		btnConfirmSelect = (Button) findViewById(R.id.btn_confirm_select);
		cityPicker = (CityPicker) findViewById(R.id.citypicker);
	}
	
	/**
	 * Dismisses only while showing, so calling it on a hidden dialog does nothing.
	 */
	public void close(){
		if(this != null && isShowing()){
			dismiss();
		}
	}
}
