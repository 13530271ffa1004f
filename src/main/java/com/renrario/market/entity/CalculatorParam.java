/*
 * Serializable holder for calculator inputs: a product id, an agent id, and several rates and
 * fixed fees. All are plain fields with getters and setters, and there is no validation or derived
 * value. Rates and fees are doubles with no unit or range enforced, and they default to zero when
 * never set.
 */
package com.renrario.market.entity;

import java.io.Serializable;

/** 计算器参数 */
public class CalculatorParam implements Serializable{

	/**
	 * Fixed so that serialized instances still deserialize after compatible changes to the class.
	 */
	private static final long serialVersionUID = 6177469961007931225L;
	/** 产品Id */
	private String gid;
	/** 代理商Id */
	private String agent_id;
	/** 银行利率 */
	private double rate_bank;
	/** 保险费费率 */
	private double rate_ifee;
	/** 管理费费率 */
	private double rate_mfee;
	/** 贷款保证金比例 */
	private double rate_efee;
	/** 合同公证费 */
	private double fee_gz;
	/** 资信调查费 */
	private double fee_dc;
	/** GPS管理费 */
	private double fee_gps;

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getAgent_id() {
		return agent_id;
	}

	public void setAgent_id(String agent_id) {
		this.agent_id = agent_id;
	}	

	public double getRate_mfee() {
		return rate_mfee;
	}

	public void setRate_mfee(double rate_mfee) {
		this.rate_mfee = rate_mfee;
	}

	public double getRate_ifee() {
		return rate_ifee;
	}

	public void setRate_ifee(double rate_ifee) {
		this.rate_ifee = rate_ifee;
	}

	public double getRate_efee() {
		return rate_efee;
	}

	public void setRate_efee(double rate_efee) {
		this.rate_efee = rate_efee;
	}

	public double getRate_bank() {
		return rate_bank;
	}

	public void setRate_bank(double rate_bank) {
		this.rate_bank = rate_bank;
	}

	public double getFee_gz() {
		return fee_gz;
	}

	public void setFee_gz(double fee_gz) {
		this.fee_gz = fee_gz;
	}

	public double getFee_dc() {
		return fee_dc;
	}

	public void setFee_dc(double fee_dc) {
		this.fee_dc = fee_dc;
	}

	public double getFee_gps() {
		return fee_gps;
	}

	public void setFee_gps(double fee_gps) {
		this.fee_gps = fee_gps;
	}

	@Override
	public String toString() {
		// Builds a readable dump labelled with the fields' Chinese descriptions. Fields appear in
		// a different order from their declarations, and unset ids print as null.
		return "CalculatorParam [产品ID=" + gid + ", 代理商ID=" + agent_id
				+ ", 管理费费率=" + rate_mfee + ", 保险费费率=" + rate_ifee
				+ ", 贷款保证金比例=" + rate_efee + ", 银行利率=" + rate_bank
				+ ", 合同公证费=" + fee_gz + ", 资信调查费=" + fee_dc + ", GPS管理费="
				+ fee_gps + "]";
	}
}
