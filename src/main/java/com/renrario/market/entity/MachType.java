/*
 * Provides a fixed catalogue of machine types, stored as hardcoded JSON text and turned into
 * MachType beans on demand. The static block builds the JSON once, when the class loads. getTypes
 * parses that text on every call through JsonUtils with a Gson TypeToken, so each call returns a
 * new list. Each entry holds a type id tid, a display name and a category id cid, and the entries
 * are grouped into seven category blocks.
 */
package com.renrario.market.entity;

import com.google.gson.reflect.TypeToken;
import com.renrario.market.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * indicate the types of machine
 * 
 */
public class MachType {

	/**
	 * Immutable JSON array text, set once by the static initializer and read only by getTypes.
	 */
	private static final String DATA;
	static {
		StringBuilder data = new StringBuilder();
		// Entries are appended block by block, one block per category, and each tid is cid*100
		// plus a sequence number, e.g. tid 203 belongs to cid 2.
		data.append("[");
		//土方机械
		data.append("{\"tid\":\"101\",\"name\":\"挖掘机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"102\",\"name\":\"装载机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"103\",\"name\":\"推土机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"104\",\"name\":\"轮式挖掘机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"105\",\"name\":\"加长臂挖掘机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"106\",\"name\":\"水陆挖掘机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"107\",\"name\":\"侧翻装载机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"108\",\"name\":\"长臂装载机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"109\",\"name\":\"平地机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"110\",\"name\":\"铣挖机\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"111\",\"name\":\"自卸车\",\"cid\":\"1\"},");
		data.append("{\"tid\":\"112\",\"name\":\"打洞立杆机\",\"cid\":\"1\"},");
		// The X00 entry (here 100) comes last in its block although its id is the lowest, so list
		// order is not id order.
		data.append("{\"tid\":\"100\",\"name\":\"其他土方机械\",\"cid\":\"1\"},");

		//路面机械
		data.append("{\"tid\":\"201\",\"name\":\"粉料撒布车\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"202\",\"name\":\"摊铺机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"203\",\"name\":\"单钢轮压路机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"204\",\"name\":\"胶轮压路机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"205\",\"name\":\"双钢轮压路机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"206\",\"name\":\"铣刨机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"207\",\"name\":\"静碾压路机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"208\",\"name\":\"冲击式压路机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"209\",\"name\":\"路拌机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"210\",\"name\":\"滑移清扫车\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"211\",\"name\":\"环卫清扫车\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"212\",\"name\":\"同步封层车\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"213\",\"name\":\"稀浆封层车\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"214\",\"name\":\"沥青洒布车\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"215\",\"name\":\"洒水车\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"216\",\"name\":\"稳定土搅拌站\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"217\",\"name\":\"沥青搅拌站\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"218\",\"name\":\"热再生\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"219\",\"name\":\"冷再生\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"220\",\"name\":\"多锤头破碎机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"221\",\"name\":\"路面共振破碎机\",\"cid\":\"2\"},");
		data.append("{\"tid\":\"200\",\"name\":\"其他路面机械\",\"cid\":\"2\"},");

		//起重机械
		data.append("{\"tid\":\"301\",\"name\":\"汽车吊\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"302\",\"name\":\"履带吊\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"303\",\"name\":\"随车吊\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"304\",\"name\":\"叉车\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"305\",\"name\":\"塔吊\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"306\",\"name\":\"高空作业车\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"307\",\"name\":\"高空作业平台\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"308\",\"name\":\"正面起重机\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"309\",\"name\":\"折臂吊\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"310\",\"name\":\"强夯机\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"311\",\"name\":\"门式起重机\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"312\",\"name\":\"桥式起重机\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"313\",\"name\":\"施工升降机\",\"cid\":\"3\"},");
		data.append("{\"tid\":\"300\",\"name\":\"其他起重机械\",\"cid\":\"3\"},");

		//混凝土机械
		data.append("{\"tid\":\"401\",\"name\":\"泵车\",\"cid\":\"4\"},");
		data.append("{\"tid\":\"402\",\"name\":\"混凝土搅拌车\",\"cid\":\"4\"},");
		data.append("{\"tid\":\"403\",\"name\":\"拖泵\",\"cid\":\"4\"},");
		data.append("{\"tid\":\"404\",\"name\":\"车载泵\",\"cid\":\"4\"},");
		data.append("{\"tid\":\"405\",\"name\":\"混凝土搅拌站\",\"cid\":\"4\"},");
		data.append("{\"tid\":\"406\",\"name\":\"混凝土湿喷台车\",\"cid\":\"4\"},");
		data.append("{\"tid\":\"400\",\"name\":\"其他混凝土机械\",\"cid\":\"4\"},");

		//桩工机械
		data.append("{\"tid\":\"501\",\"name\":\"旋挖钻\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"502\",\"name\":\"水平定向钻\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"503\",\"name\":\"柴油打桩锤\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"504\",\"name\":\"全套管钻机\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"505\",\"name\":\"多轴式钻机\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"506\",\"name\":\"双轮铣\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"507\",\"name\":\"循环钻机\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"508\",\"name\":\"长螺旋钻机\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"509\",\"name\":\"静力压桩机\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"510\",\"name\":\"锚杆钻机\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"511\",\"name\":\"连续墙钻机\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"512\",\"name\":\"连续墙抓斗\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"513\",\"name\":\"振动桩锤\",\"cid\":\"5\"},");
		data.append("{\"tid\":\"500\",\"name\":\"其他桩工机械\",\"cid\":\"5\"},");

		//矿山机械
		data.append("{\"tid\":\"601\",\"name\":\"掘进机\",\"cid\":\"6\"},");
		data.append("{\"tid\":\"602\",\"name\":\"矿用自卸车\",\"cid\":\"6\"},");
		data.append("{\"tid\":\"603\",\"name\":\"潜孔钻机\",\"cid\":\"6\"},");
		data.append("{\"tid\":\"604\",\"name\":\"移动破碎机\",\"cid\":\"6\"},");
		data.append("{\"tid\":\"605\",\"name\":\"凿岩机\",\"cid\":\"6\"},");
		data.append("{\"tid\":\"606\",\"name\":\"破碎机\",\"cid\":\"6\"},");
		data.append("{\"tid\":\"600\",\"name\":\"其他矿山机械\",\"cid\":\"6\"},");

		//特种机械
		data.append("{\"tid\":\"701\",\"name\":\"发电机组\",\"cid\":\"7\"},");
		data.append("{\"tid\":\"702\",\"name\":\"空压机\",\"cid\":\"7\"},");
		data.append("{\"tid\":\"703\",\"name\":\"桥梁检测车\",\"cid\":\"7\"},");
		// The final entry has no trailing comma, which keeps the array valid JSON; a new entry
		// added after it needs a comma added here.
		data.append("{\"tid\":\"700\",\"name\":\"其他特种机械\",\"cid\":\"7\"}");
		data.append("]");
		DATA = data.toString();
	}

	/**
	 * The JSON gives this as a quoted string such as "101", so parsing has to convert it into this
	 * int field.
	 */
	private int tid;
	private String name;
	/**
	 * Shared by every type in one block, and equal to tid / 100 for each entry, e.g. 305 / 100 =
	 * 3.
	 */
	private int cid;

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	/**
	 * The list is rebuilt from DATA on each call, so callers can modify it without affecting one
	 * another; if parsing throws, the stack trace is printed and the empty ArrayList created above
	 * is returned.
	 */
	public static List<MachType> getTypes() {
		List<MachType> list = new ArrayList<MachType>();
		try {
			// The anonymous TypeToken subclass captures the generic type List<MachType>, which a
			// class literal cannot express, so the elements come back as MachType objects.
			list = JsonUtils.fromJson(DATA, new TypeToken<List<MachType>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
