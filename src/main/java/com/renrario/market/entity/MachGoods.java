/*
 * Product entity holding several alternative fields for the same value: id, product_id and
 * good_id; name, product_name and good_name; url, path and good_path; cprice and factory_price.
 * The good_* getters and getFactory_price resolve each group by a fixed precedence, taking the
 * first non-empty field. Read through them rather than the raw getters. isSelected is a separate
 * flag that is serialized with the rest.
 */
package com.renrario.market.entity;

import android.text.TextUtils;

import java.io.Serializable;

/** 产品实体类 */
public class MachGoods implements Serializable {

	private static final long serialVersionUID = 7543997664544981603L;
	/** 商品 */
	private String good_id;
	private String id, product_id;
	private String good_name;
	private String name, product_name;
	/** 所属类型 */
	private int gtype;
	/**
	 * -1 marks mtype as unset so that getGtype falls back to gtype. Any other value, including 0,
	 * takes priority.
	 */
	private int mtype = -1;
	private String oper_time;
	/** 商品图标 */
	private String good_path;
	private String url, path;
	private String factory_price;
	private String cprice, mprice;
	/** 是否选中 */
	private boolean isSelected;

	public MachGoods() {
	}

	public String getGood_id() {
		// Precedence is id, then product_id, then good_id. Example: id empty and product_id "7"
		// returns "7". good_id is returned even when it is null or empty.
		return !TextUtils.isEmpty(id)? id : (!TextUtils.isEmpty(product_id)? product_id : good_id);
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public int getGtype() {
		// Example: mtype 3 and gtype 5 returns 3, while mtype left at -1 returns 5.
		return mtype != -1? mtype : gtype;
	}

	public void setGtype(int gtype) {
		this.gtype = gtype;
	}

	public String getOper_time() {
		return oper_time;
	}

	public void setOper_time(String oper_time) {
		this.oper_time = oper_time;
	}

	public String getGood_name() {
		// Same order as the id: name, then product_name, then good_name.
		return !TextUtils.isEmpty(name)? name : (!TextUtils.isEmpty(product_name)? product_name : good_name);
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getGood_path() {
		// url first, then path, then good_path.
		return !TextUtils.isEmpty(url)? url : (!TextUtils.isEmpty(path)? path : good_path);
	}

	public void setGood_path(String good_path) {
		this.good_path = good_path;
	}

	public String getFactory_price() {
		// cprice overrides factory_price when it is non-empty. mprice is never consulted here.
		return !TextUtils.isEmpty(cprice)? cprice : factory_price;
	}

	public void setFactory_price(String factory_price) {
		this.factory_price = factory_price;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMtype(int mtype) {
		this.mtype = mtype;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setCprice(String cprice) {
		this.cprice = cprice;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getId() {
		return id;
	}

	public int getMtype() {
		return mtype;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getCprice() {
		return cprice;
	}

	public String getProduct_id() {
		return product_id;
	}

	public String getProduct_name() {
		return product_name;
	}

	public String getPath() {
		return path;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	public String getMprice() {
		return mprice;
	}

	public void setMprice(String mprice) {
		this.mprice = mprice;
	}
}
