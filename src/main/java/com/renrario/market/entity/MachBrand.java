/*
 * Holds one brand's id, name and icon address. It is Serializable with a fixed serialVersionUID
 * and exposes getters only.
 */
package com.renrario.market.entity;

import java.io.Serializable;

/** 品牌实体类 */
public class MachBrand implements Serializable {

	private static final long serialVersionUID = 1L;
	/** 品牌ID */
	private String id;
	private String brand_name;
	/** 品牌图标 */
	private String url;

	public MachBrand() {
	}

	public String getId() {
		return id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getUrl() {
		return url;
	}
}
