/*
 * Machine category whose full list is parsed from an embedded JSON constant. Its types are filled
 * lazily by keeping those entries from MachType.getTypes whose cid matches the category's cid.
 */
package com.renrario.market.entity;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/** 设备分类 */
public class MachCategory {

	private int cid;
	private String name;
	private List<MachType> types;

	public MachCategory() {
	}

	public MachCategory(int cid, String name, List<MachType> types) {
		super();
		this.cid = cid;
		this.name = name;
		this.types = types;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public String getName() {
		// Never returns null, so callers can display the name directly.
		return name!=null? name : "";
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTypes(List<MachType> types) {
		this.types = types;
	}
	
	/**
	 * Seven categories with ids 1 to 7. No entry carries types, so after parsing types is null and
	 * getTypes builds it on first call.
	 */
	private static final String DATA = "[{\"cid\":\"1\",\"name\":\"土方机械\"},{\"cid\":\"2\",\"name\":\"路面机械\"},{\"cid\":\"3\",\"name\":\"起重机械\"},{\"cid\":\"4\",\"name\":\"混凝土机械\"},{\"cid\":\"5\",\"name\":\"桩工机械\"},{\"cid\":\"6\",\"name\":\"矿山机械\"},{\"cid\":\"7\",\"name\":\"特种机械\"}]";
	/** 加载所有机器类别 */
	public static List<MachCategory> getCategories() {
		List<MachCategory> list = new ArrayList<MachCategory>();
		try {
			// If parsing fails, the empty list created above is returned instead.
			list = JsonUtils.fromJson(DATA, new TypeToken<List<MachCategory>>() {}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 获取所属的机器类型 */
	public List<MachType> getTypes() {
		// Built once and cached, so later calls return the same list. A list passed through the
		// constructor or setter skips filtering, even an empty one.
		if(types == null){
			types = new ArrayList<MachType>();
			List<MachType> typeList = MachType.getTypes();
			for (MachType t : typeList) {
				if(t.getCid() == cid){
					types.add(t);
				}
			}
		}
		return types;
	}
}
