/*
 * A name and an amount, both set once in the constructor; the amount is a whole int.
 */
package com.renrario.market.entity;

import java.io.Serializable;

/** 必要花费（名称、金额） */
public class NecessaryMoney implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private int money;

	public NecessaryMoney(String name, int money) {
		this.name = name;
		this.money = money;
	}

	public String getName() {
		return name;
	}

	public int getMoney() {
		return money;
	}
}
