/*
 * Profile record of the logged-in user with no setters, so its values arrive only through reading
 * the stored JSON, where each field name acts as the key. getSexString is the only derived value:
 * it maps the numeric sex code onto the localized labels.
 */
package com.renrario.market.entity;

import com.renrario.market.ExcavatorApp;
import com.renrario.market.R;

/**
 * 用户信息，登录后以JSON保存在"userinfo"
 */
public class UserInfo {

	private String uid;
	private String mobile;
	/** 昵称 */
	private String name;
	/** 推荐码 */
	private String rcode;
	/** 积分 */
	private String score;
	private String reg_time;
	/** 头像 */
	private String image_url;
	/** 所在城市ID，-1为未知 */
	private int city_id = -1;
	/** 性别：1、2对应R.array.sex的第1、2项，其它为未知 */
	private int sex;

	public UserInfo() {
	}

	public String getUid() {
		return uid;
	}

	public String getMobile() {
		return mobile;
	}

	public String getName() {
		return name;
	}

	public String getRcode() {
		return rcode;
	}

	public String getScore() {
		return score;
	}

	public String getReg_time() {
		return reg_time;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getCity_id() {
		return city_id;
	}

	/** 性别文字，未知时为空串 */
	public String getSexString() {
		String[] sexs = ExcavatorApp.getInstance().getResources().getStringArray(R.array.sex);
		// Example: sex 2 with a two-item array returns sexs[1]; sex 0, a negative code or one
		// above the array length returns the empty string instead of indexing out of bounds.
		return sex >= 1 && sex <= sexs.length ? sexs[sex - 1] : "";
	}
}
