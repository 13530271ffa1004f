/*
 * Holds a product's two prices, view count, detail page address and dealer phone, all as strings,
 * with getters only.
 */
package com.renrario.market.entity;

/** 产品详情 */
public class MachDetail {

	/** 市场价（万元） */
	private String mprice;
	/** 厂家价（万元） */
	private String cprice;
	/**
	 * The view count is kept as a String, not a number.
	 */
	private String view_count;
	/** 详情网页 */
	private String image_url;
	/** 经销商电话 */
	private String ctel;

	public String getMprice() {
		return mprice;
	}

	public String getCprice() {
		return cprice;
	}

	public String getView_count() {
		return view_count;
	}

	public String getImage_url() {
		return image_url;
	}

	public String getCtel() {
		return ctel;
	}
}
