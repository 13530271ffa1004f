/*
 * Holds one product image path, readable only through getPath.
 */
package com.renrario.market.entity;

/** 产品图片 */
public class MachImage {

	private String path;

	public String getPath() {
		return path;
	}
}
