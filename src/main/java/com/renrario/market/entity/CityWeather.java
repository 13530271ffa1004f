/*
 * Holds the daytime weather text of a city, readable only through getText_day.
 */
package com.renrario.market.entity;

/** 城市天气 */
public class CityWeather {

	/** 白天天气 */
	private String text_day;

	public String getText_day() {
		return text_day;
	}
}
