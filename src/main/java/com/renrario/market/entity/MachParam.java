/*
 * Holds one named group of product parameters; parm lists name and value pairs as ParamInfo.
 */
package com.renrario.market.entity;

import java.util.List;

/** 产品参数分组 */
public class MachParam {

	/** 分组名称 */
	private String pname;
	/**
	 * No constructor or setter here fills it, so it stays null unless a value is filled in
	 * elsewhere.
	 */
	private List<ParamInfo> parm;

	public String getPname() {
		return pname;
	}

	public List<ParamInfo> getParm() {
		return parm;
	}

	/** 参数名与参数值 */
	public static class ParamInfo {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}
}
