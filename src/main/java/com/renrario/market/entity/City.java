/*
 * City entity whose static methods read the saved city, stored as JSON under the key "city" in
 * SharedHelper. They use it either to show its name or to return it as an object. Both readers
 * print and swallow parse failures. getCity falls back to a fixed default, so it never returns
 * null.
 */
package com.renrario.market.entity;

import android.text.TextUtils;
import android.widget.TextView;

import com.renrario.market.util.JsonUtils;
import com.renrario.market.util.SharedHelper;

/**
 * 城市实体类
 */
public class City {
	/** 城市ID */
	private int cid;
	/** 城市拼音 */
	private String pinyin;
	/** 父Id */
	private int pid;
	/** 城市名称 */
	private String name;

	public City() {
	}

	public City(int cid, int pid, String name, String pinyin) {
		this.cid = cid;
		this.pid = pid;
		this.name = name;
		this.pinyin = pinyin;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
	
	/** 显示默认城市 */
	public static void showDefaultCity(TextView tvCity){
		// When no city is stored or parsing fails, nothing is written, so the text view keeps
		// whatever text it had.
		String cityString = SharedHelper.getInstance().getString("city", null);
		if(!TextUtils.isEmpty(cityString)){
			try {
				City city = JsonUtils.fromJson(cityString, City.class);
				tvCity.setText(city.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/** 获取城市对象 */
	public static City getCity(){
		City city = null;
		String cityString = SharedHelper.getInstance().getString("city", null);
		if(!TextUtils.isEmpty(cityString)){
			try {
				city = JsonUtils.fromJson(cityString, City.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The fallback is a new City with cid 1, pid 1 and the name Beijing.
		return city!=null? city : new City(1, 1, "北京", "beijing");
	}

	/** 获取显示拼音首字母 */
	public String getSortLetters(){
		// Example: pinyin "beijing" gives "b", and null or empty pinyin gives "#". No case
		// conversion is done.
		return TextUtils.isEmpty(pinyin) ? "#" : pinyin.substring(0, 1);
	}
}
