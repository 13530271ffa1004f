/*
 * Holds the fixed endpoint URLs used by the app's HTTP calls. Every endpoint except the share
 * address is SERVER followed by a path with no leading slash, since the default SERVER ends in
 * one. SERVER is read from the market.server system property once, when the class initializes, and
 * every URL is concatenated at that moment. The property must therefore be set before this class
 * is first touched; changing it afterwards moves none of the URLs. Because SERVER comes from a
 * method call, none of these fields are compile-time constants, so other classes read them at run
 * time rather than inlining them.
 */
package com.renrario.market.http;

/**
 * URL_SHARE_SERVER does not use SERVER and ends in sid=, so whatever is appended to it becomes the
 * sid query value. URL_RENT_OR_MAC_LIST, URL_RECENT_SERVICE_LIST and URL_PUBLISH_TWO_HAND_MAC end
 * in a slash, so any suffix is appended directly after it with no separator. URL_REGISTER and
 * URL_REGISTER2 resolve to the same address. URL_MACH_COMPARE points at an html page directly
 * under SERVER rather than a Machine path.
 */
public class Constants {
	//share
	public static final String URL_SHARE_SERVER = "http://www.app.example:8088/Services/Index?sid=";
	/** 接口基地址: the "market.server" setting, by default the backend's own address */
	public static final String SERVER = System.getProperty("market.server", "http://203.0.113.10:8080/");

	/** 登录 */
	public static final String URL_LOGIN = SERVER + "machine/login";
	/** 获取用户信息 */
	public static final String URL_GET_USERINFO = SERVER + "machine/GetUserInfo";
	/** 修改密码 */
	public static final String URL_EDIT_PWD = SERVER + "Machine/EditPwd";
	/** 修改用户信息 */
	public static final String URL_EDIT_USERINFO = SERVER
			+ "Machine/EditUserInfo";
	/** 意见反馈 */
	public static final String URL_FEEDBACK = SERVER + "Machine/Feedback";

	// ===========================================================================================================
	/** 获取短信验证码（注册） */
	public static final String URL_GET_SMSCODE = SERVER + "Machine/GetVeryCode";
	/** 对短信验证码验证（注册） */
	public static final String URL_VERIFY_SMSCODE = SERVER
			+ "Machine/ValidVeryCode";
	/** 注册 */
	public static final String URL_REGISTER = SERVER + "Machine/Registered";

	// ==============================================================================================================
	/** 获取短信验证码（忘记密码） */
	public static final String URL_GET_PWD_SMSCODE = SERVER + "Machine/GetPwdCode";
	/**  对短信验证码验证（忘记密码） */
	public static final String URL_VERIFY_PWD_SMSCODE = SERVER
			+ "Machine/ValidPwdVeryCode";
	/** 注册 */
	public static final String URL_REGISTER2 = SERVER + "Machine/Registered";
	/** 找回密码 */
	public static final String URL_FORGET = SERVER + "Machine/SetPwd";

	/**  查询历史记录 */
	public static final String URL_HISTORY = SERVER + "Machine/MyCollAndBrowse";
	/**  我发布的 */
	public static final String URL_MY_PUBLISH = SERVER + "Machine/MyPublish";
	/**  第一屏头部（选择城市）的天气 */
	public static final String URL_CITY_WEATHER = SERVER + "Machine/GetWeather";

	/**  获取第一屏头部的banners */
	public static final String URL_BANNERS = SERVER + "Machine/GetAdsList";
	/** 获取首页围绕底部的几个热点信息 */
	public static final String URL_GOODS_RANK = SERVER + "Machine/GetGoodsBroweRank";

	/**  搜索品牌 */
	public static final String URL_SEARCH_BRANDS = SERVER + "Machine/SearchBrands";
	/**  搜索设备 */
	public static final String URL_SEARCH_PRODUCT = SERVER
			+ "Machine/SearchProduct";
	/** 求租或者二手设备的接口 */
	public static final String URL_RENT_OR_MAC_LIST = SERVER
			+ "Machine/SelectServer/";
	/** 自动求职 */
	public static final String URL_JOB_LIST = SERVER
			+ "Machine/GetServerByParams";

	/** 获取商品的图片（大图） */
	public static final String URL_MACH_IMGS = SERVER
			+ "Machine/GetProductImages";
	/** 获取设备详情 */
	public static final String URL_MACH_DETAIL = SERVER
			+ "Machine/GetProductDetails";
	/** 获取参数详情 */
	public static final String URL_MACH_PARAM = SERVER
			+ "Machine/GetProdCapParams";

	/** 收藏和取消收藏 */
	public static final String URL_COLLECT = SERVER
			+ "Machine/CollectionProduct";

	/** 最新车况和最新需求的Url */
	public static final String URL_RECENT_SERVICE_LIST = SERVER
			+ "Machine/GetServerList/";
	/** 发布求租的信息 */
	public static final String URL_PUBLISH_RENT_INFO = SERVER
			+ "Machine/Soliciting";
	/** 发布二手设备的信息 */
	public static final String URL_PUBLISH_TWO_HAND_MAC = SERVER
			+ "Machine/Used/";
	/** 发布申请的信息 */
	public static final String URL_PUBLISH_APPLY_JOB = SERVER
			+ "Machine/LookWork";
	/** 发布维修的信息 */
	public static final String URL_PUBLISH_MAINTAIN = SERVER
			+ "Machine/Repair";
	/** 发布招聘的信息 */
	public static final String URL_PUBLISH_ZHAO_PIN = SERVER
			+ "Machine/LookMachinist";
	/** 发布出租 */
	public static final String URL_PUBLISH_RENT = SERVER + "Machine/Rent";
	/** 上传图片的接口 */
	public static final String URL_UPLOAD_IMG = SERVER + "Machine/UploadImage";
	/** 获取计算器所需各项参数的信息 */
	public static final String URL_CALCULATOR = SERVER
			+ "Machine/UpgradeCalcuParams";
	/** 获取信息的详细信息 */
	public static final String URL_QUERY_SERVER_DETAIL = SERVER
			+ "Machine/GetServiceInfo";
	/** 把我的什么信息设为热点的信息 */
	public static final String URL_SET_TOP = SERVER + "Machine/TopServer";
	/** 获取版本信息的信息 */
	public static final String URL_CHECK_VERSION = SERVER
			+ "Machine/GetVisionInfo";
	/** 车车比对 */
	public static final String URL_MACH_COMPARE = SERVER + "car_ck.html";
}
