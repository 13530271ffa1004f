/*
 * Loads provinces with their cities from the city.json asset. The first call reads the whole file
 * as UTF-8 into the static data string. Each call then parses that string again with JsonUtils
 * into new Province objects. getAllCitys flattens every province's cities into one list, in file
 * order.
 */
package com.renrario.market.entity;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.util.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 省份实体类，省市数据来自assets/city.json（服务端使用同一份数据）
 */
public class Province {
	/** 省市数据文件 */
	private static final String FILE = "city.json";
	/** 读出的文件内容，每次调用重新解析，返回新的列表 */
	private static String data;

	private int id;
	private String name;
	private List<City> citys;

	public Province() {
	}

	public Province(int id, String name, List<City> citys) {
		this.id = id;
		this.name = name;
		this.citys = citys;
	}

	public String getName() {
		return name;
	}

	public List<City> getCitys() {
		return citys;
	}

	/** 加载所有省份（每次返回新的列表） */
	public static List<Province> getProvinces() {
		List<Province> list = new ArrayList<Province>();
		try {
			// The asset is read once per process. If reading fails, data stays null and the next
			// call tries again.
			if (data == null) {
				InputStream in = ExcavatorApp.getInstance().getAssets().open(FILE);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				// Copies the asset in 8 KB chunks until read returns -1.
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				data = out.toString("UTF-8");
			}
			// Parsing afresh each time means callers can change the returned lists without
			// affecting each other.
			list = JsonUtils.fromJson(data, new TypeToken<List<Province>>(){}.getType());
		} catch (Exception e) {
			// Errors are only printed; if one happens before the assignment above, the empty list
			// created at the start is returned.
			e.printStackTrace();
		}
		return list;
	}

	/** 加载所有城市（每次返回新的列表） */
	public static List<City> getAllCitys() {
		List<City> list = new ArrayList<City>();
		for (Province p : getProvinces()) {
			// Each province's citys list must be set, because addAll throws on null.
			list.addAll(p.getCitys());
		}
		return list;
	}
}
