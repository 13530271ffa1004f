/*
 * Shows a single image, given by the "url" extra, full screen in a zoomable view loaded by Glide.
 * Tapping the image closes the screen. startIntent is the matching launcher that puts the URL
 * under that key.
 */
package com.renrario.market.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.renrario.market.BaseActivity;
import com.renrario.market.R;
import com.renrario.market.weiget.ZoomImageView;

public class PhotoScale extends BaseActivity{

	private ZoomImageView imageView;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_scale);
		url = getIntent().getExtras().getString("url");
		imageView = (ZoomImageView)this.findViewById(R.id.imv);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				finish();
			}
		});
		Glide.with(mContext).load(url).into(imageView);
	}

	public static void startIntent(Context con,String url){
		Intent it = new Intent(con, PhotoScale.class);
		it.putExtra("url", url);
		con.startActivity(it);
	}
	
	

}
