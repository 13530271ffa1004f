/*
 * Holds the full detail of one service listing. It is Serializable with a fixed serialVersionUID
 * and read through getters only. status is turned into text through the status table DataProvider
 * gives for a service type.
 */
package com.renrario.market.entity;

import com.renrario.market.provider.DataProvider;

import java.io.Serializable;
import java.util.List;

/**
 * 服务信息详情（发布时的details、machine_type_id、brand_type、sid、work_year
 * 在这里分别是content、m_type、m_brand、id、time_limit）
 */
public class ServerDetail implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	/** 1或2，含义随服务类型而定 */
	private int status;
	private int view_count;
	private String price;
	/** 价格单位，如"元/月" */
	private String price_unit;
	/**
	 * The time values are kept as strings and never parsed here.
	 */
	private String update_time;
	private String city;
	private int city_id;
	/** 机械类型ID */
	private int m_type;
	private String type_name;
	/** 品牌型号 */
	private String m_brand;
	/** 出厂年份，"0"为不详 */
	private String out_year;
	/** 使用小时，"0"为不详 */
	private String use_hour;
	/** 手续 */
	private String procedure;
	private String pay_type;
	private String content;
	private String linkman;
	private String phone;
	/** 台数 */
	private int num;
	/** 工期（月）或工龄（年） */
	private String time_limit;
	private String start_time;
	/**
	 * Image list; no constructor fills it, so it is null unless a value is filled in elsewhere.
	 */
	private List<ServerImage> pic;

	public ServerDetail() {
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getStatus() {
		return status;
	}

	/** 按服务类型取状态名称，未知时为空串 */
	public String getStatusName(int serverType) {
		// Compares each entry's id with status as text, and the first match wins; for example,
		// status 2 matches the entry whose id is "2".
		for (ServerStatus s : DataProvider.getServerStatus(serverType)) {
			if (s.getId().equals(String.valueOf(status))) {
				return s.getName();
			}
		}
		// No match, such as status 0 when nothing was set, gives an empty string, not null.
		return "";
	}

	public int getView_count() {
		return view_count;
	}

	public String getPrice() {
		return price;
	}

	public String getPrice_unit() {
		return price_unit;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getCity() {
		return city;
	}

	public int getCity_id() {
		return city_id;
	}

	public int getM_type() {
		return m_type;
	}

	public String getType_name() {
		return type_name;
	}

	public String getM_brand() {
		return m_brand;
	}

	public String getOut_year() {
		return out_year;
	}

	public String getUse_hour() {
		return use_hour;
	}

	public String getProcedure() {
		return procedure;
	}

	public String getPay_type() {
		return pay_type;
	}

	public String getContent() {
		return content;
	}

	public String getLinkman() {
		return linkman;
	}

	public String getPhone() {
		return phone;
	}

	public int getNum() {
		return num;
	}

	public String getTime_limit() {
		return time_limit;
	}

	public String getStart_time() {
		return start_time;
	}

	public List<ServerImage> getPic() {
		return pic;
	}
}
