/*
 * Holds one service listing as shown in lists. It is Serializable with a fixed serialVersionUID,
 * and clicked is its only writable field. getId picks between the two id fields, and getStatusName
 * looks status up in DataProvider's table for a given service type.
 */
package com.renrario.market.entity;

import android.text.TextUtils;

import com.renrario.market.provider.DataProvider;

import java.io.Serializable;
import java.util.List;

/**
 * 服务信息列表项。server_type：1求租 2出租 3二手机 4求职 5招聘 6维修
 */
public class ServerImpl implements Serializable {

	private static final long serialVersionUID = 1L;
	private String server_id;
	private String id;
	private String title;
	private String details;
	private String content;
	private String city;
	private String time;
	private String price;
	private int view_count;
	/** 工期（月） */
	private int days;
	/** 1或2，含义随server_type而定 */
	private int status;
	private int server_type;
	private List<String> pic_ids;
	/** 缩略图地址前缀，图片 = thumbnail_pic + id + ".jpg" */
	private String thumbnail_pic;
	/** 本地：是否已点开过 */
	private boolean clicked;

	public ServerImpl() {
	}

	public String getServer_id() {
		return server_id;
	}

	public String getId() {
		// A non-empty id wins, otherwise server_id, e.g. id null and server_id "7" give "7".
		return !TextUtils.isEmpty(id)? id : server_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDetails() {
		return details;
	}

	public String getContent() {
		return content;
	}

	public String getCity() {
		return city;
	}

	public String getTime() {
		return time;
	}

	public String getPrice() {
		return price;
	}

	public int getView_count() {
		return view_count;
	}

	public int getDays() {
		return days;
	}

	public int getStatus() {
		return status;
	}

	public int getServer_type() {
		return server_type;
	}

	public List<String> getPic_ids() {
		return pic_ids;
	}

	/**
	 * For example, a prefix p and a pic id "12" give the thumbnail address p + "12.jpg".
	 */
	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public boolean isClicked() {
		return clicked;
	}

	/**
	 * clicked is not transient, so it travels with the object when it is serialised.
	 */
	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	/** 按服务类型取状态名称，未知时为空串 */
	public String getStatusName(int serverType) {
		for (ServerStatus s : DataProvider.getServerStatus(serverType)) {
			// The same lookup as ServerDetail.getStatusName: status as text against each id, with
			// the first match winning.
			if (s.getId().equals(String.valueOf(status))) {
				return s.getName();
			}
		}
		return "";
	}
}
