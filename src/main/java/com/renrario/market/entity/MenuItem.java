/*
 * An immutable service menu entry, a display name and a drawable resource id, read by
 * ServiceMenuAdapter.
 */
package com.renrario.market.entity;

/** 服务菜单项 */
public class MenuItem {

	private String name;
	/** 图标 */
	private int iconRes;

	public MenuItem(String name, int iconRes) {
		this.name = name;
		this.iconRes = iconRes;
	}

	public String getName() {
		return name;
	}

	public int getIconRes() {
		return iconRes;
	}
}
