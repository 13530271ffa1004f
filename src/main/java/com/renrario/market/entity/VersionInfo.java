/*
 * Plain bean pairing a url string with an int vision number, accessed through getters and setters.
 */
package com.renrario.market.entity;

public class VersionInfo {

	private String url;
	private int vision;

	public int getVision() {
		return vision;
	}

	public void setVision(int vision) {
		this.vision = vision;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
