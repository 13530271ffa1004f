/*
 * Holds one banner slide: a local drawable resId, an image address pic_url and a click link url.
 * Only resId can be given through a constructor; the other two have getters only.
 */
package com.renrario.market.entity;

/** 广告图：resId不为0时显示本地图片，否则显示pic_url */
public class Banner {

	private int resId;
	private String pic_url;
	/** 点击打开的链接 */
	private String url;

	public Banner() {
	}

	public Banner(int resId) {
		this.resId = resId;
	}

	public int getResId() {
		return resId;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getUrl() {
		return url;
	}
}
