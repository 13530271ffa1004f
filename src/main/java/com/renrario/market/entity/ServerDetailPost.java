/*
 * A write-only request body: each field has one setter and no getter, so its values leave this
 * object only when its fields are serialised by name. Any field not set goes out with its default
 * value.
 */
package com.renrario.market.entity;

import java.util.List;

/**
 * 发布、编辑服务信息的请求参数，由ExcavatorApp.encryptParams按字段名转成JSON；
 * 未设置的字段保持默认值（int为0，String为null）
 */
public class ServerDetailPost {

	private String uid;
	private String token;
	/** 编辑时的服务信息ID */
	private String sid;
	private int city_id;
	private int machine_type_id;
	private String brand_type;
	private int num;
	/**
	 * time_limit is an int here, while work_year is a String, and ServerDetail keeps time_limit as
	 * a String.
	 */
	private int time_limit;
	private String work_year;
	private String start_time;
	private String price;
	private String price_unit;
	private String pay_type;
	private String out_year;
	private String use_hour;
	private String procedure;
	private String details;
	private String linkman;
	private String phone;
	/**
	 * Stays 0 unless setStatus is called.
	 */
	private int status;
	/**
	 * The list is stored as given, not copied, so later changes to it show up in the request.
	 */
	private List<ImageId> pic_ids;

	/**
	 * Nothing here fills uid or token; each request object needs them set by the caller.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setMachine_type_id(int machine_type_id) {
		this.machine_type_id = machine_type_id;
	}

	public void setBrand_type(String brand_type) {
		this.brand_type = brand_type;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setTime_limit(int time_limit) {
		this.time_limit = time_limit;
	}

	public void setWork_year(String work_year) {
		this.work_year = work_year;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPrice_unit(String price_unit) {
		this.price_unit = price_unit;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public void setOut_year(String out_year) {
		this.out_year = out_year;
	}

	public void setUse_hour(String use_hour) {
		this.use_hour = use_hour;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setPic_ids(List<ImageId> pic_ids) {
		this.pic_ids = pic_ids;
	}
}
