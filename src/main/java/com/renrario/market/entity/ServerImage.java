/*
 * Serializable bean that carries an image id together with thumbnail and original picture urls,
 * all stored as strings.
 */
package com.renrario.market.entity;

import java.io.Serializable;

/**
 * thumb_pic:缩略图url org_pic:原图url
 * 
 */
public class ServerImage implements Serializable {

	private static final long serialVersionUID = 4907435339591537619L;

	private String pic_id;
	private String thumb_pic;
	private String org_pic;

	public String getPic_id() {
		return pic_id;
	}

	public void setPic_id(String pic_id) {
		this.pic_id = pic_id;
	}

	public String getThumb_pic() {
		return thumb_pic;
	}

	public void setThumb_pic(String thumb_pic) {
		this.thumb_pic = thumb_pic;
	}

	public String getOrg_pic() {
		return org_pic;
	}

	public void setOrg_pic(String org_pic) {
		this.org_pic = org_pic;
	}

	/**
	 * Prints only the id, so log output shows neither url.
	 */
	@Override
	public String toString() {
		return "{id:" + pic_id + "}";
	}

}
