/*
 * The id and name are fixed at construction and there are no setters, so an instance never changes
 * after creation.
 */
package com.renrario.market.entity;

import java.io.Serializable;

/** 系列（也用于吨位、价格区间），id -1表示全部 */
public class MachSeries implements Serializable {

	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

	public MachSeries(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
