/*
 * Immutable id and name pair for one service status option; both values are set once in the
 * constructor and only read afterwards.
 */
package com.renrario.market.entity;

/**
 * 服务信息状态，id "-1"表示全部
 */
public class ServerStatus {

	private String id;
	private String name;

	public ServerStatus(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
