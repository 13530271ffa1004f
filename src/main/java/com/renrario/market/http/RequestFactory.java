/*
 * Builds the HTTP requests the app sends to its API server, and starts most of them. Most public
 * methods follow one path. They collect request fields in a string map, or in a ServerDetailPost
 * for publish and edit calls, and add the session token from the ExcavatorApp singleton. They pass
 * that to ExcavatorApp.encryptParams, then give the returned string, a task id, the caller's
 * Handler and a Constants URL to HttpTask, UploadImageTask or UploadImageListTask. Methods that
 * need a user go through isLogined first, and send nothing when no user is stored. The QQ methods
 * instead return unsent NoHttp Request objects for the caller to run.
 */
package com.renrario.market.http;

import android.os.Handler;
import android.text.TextUtils;

import com.renrario.market.BaseActivity;
import com.renrario.market.ExcavatorApp;
import com.renrario.market.activity.LoginActivity;
import com.renrario.market.entity.City;
import com.renrario.market.entity.ImageId;
import com.renrario.market.entity.MachGoods;
import com.renrario.market.entity.MachSeries;
import com.renrario.market.entity.MachType;
import com.renrario.market.entity.ServerDetailPost;
import com.renrario.market.entity.ServerStatus;
import com.renrario.market.http.task.HttpTask;
import com.renrario.market.http.task.UploadImageListTask;
import com.renrario.market.http.task.UploadImageTask;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so callers use the factory methods directly without creating an
 * instance.
 */
public class RequestFactory {
	/**
	 * Read at class load from the system property market.home_url, falling back to the built-in
	 * host when the property is not set.
	 */
	public static String home_url = System.getProperty("market.home_url", "http://api.market.example");
	/**
	 * Composed from home_url once, when the class loads. Because this field is final, assigning
	 * home_url later does not change url. Only createStringRequest uses url; the HttpTask-based
	 * methods take their endpoints from Constants.
	 */
	public static final String url = home_url +"/index.php/api-interfaces-input_one";

	/************************* 计算器模块 ************************************/
	public static final int TASK_CALCULATOR = 30013;// 计算器获取参数
	public static final int TASK_CHECK_VERSION = 30016;// 检查版本更新 
	/************************* 需求模块 **************************************/
	public static final int TASK_CITY_WEATHER = 20001;// 根据城市ID获取天气
	public static final int TASK_BANNERS = 20002;// 获取广告图
	public static final int TASK_GOODS_RANK = 20003;// 获取商品排行榜
	public static final int TASK_SEARCH_BRANDS = 20004;// 获取热门品牌
	public static final int TASK_SEARCH_PRODUCT = 20005;// 搜索商品
	public static final int TASK_GET_PRODUCT_IMGS = 20006;// 获取商品图片
	public static final int TASK_GET_PRODUCT_DETAIL = 20007;// 获取商品基本信息
	public static final int TASK_GET_PRODUCT_PARAM = 20008;// 获取商品参数
	public static final int TASK_COLLECT = 20009;// 收藏、移除收藏
	/************************** 用户模块 ***************************************/
	public static final int TASK_QQ_TOKEN = 0x1000;// QQ用户标识
	public static final int TASK_QQ_LOGIN = 0x1001;// QQ登录
	public static final int TASK_LOGIN = 10001;// 登录账号
	public static final int TASK_GET_USERINFO = 10002;// 用户基本信息
	public static final int TASK_EDIT_PWD = 10003;// 修改密码
	public static final int TASK_EDIT_USERINFO = 10004;// 修改用户基本信息
	public static final int TASK_FEEDBACK = 10005;// 意见反馈
	public static final int TASK_GET_SMSCODE = 10006;// 获取验证码
	public static final int TASK_VERIFY_SMSCODE = 10007;// 校验验证码
	public static final int TASK_REGISTER = 10008;// 注册
	public static final int TASK_GET_HISTORY = 10009;// 浏览足迹
	public static final int TASK_MY_PUBLISH = 10010;// 我的发布
	public static final int TASK_URL_FORGET = 10013;// 忘记密码，重置密码
	/*********************************发布模块 ******************************************/
	public static final int TASK_PUBLISH_TWO_HAND_MAC = 30005;// 发布二手机械 
	public static final int TASK_PUBLISH_OUT_RENT_INFO = 30006;// 发布出租
	public static final int TASK_PUBLISH_APPLY_JOB = 30007;// 发布求职
	public static final int TASK_PUBLISH_MAINTAIN = 30008;// 发布维修信息
	public static final int TASK_PUBLISH_RENT_INFO = 30009;// 发布承租信息
	public static final int TASK_PUBLISH_ZHAOPIN = 30010;// 发布招聘信息
	public static final int TASK_UPLOAD_IMG = 30011;// 上传图片 
	public static final int TASK_QUERY_SERVER_DETAIL = 30012;// 根据ID获取信息详情 
	/*********************************信息模块 ******************************************/
	public static final int TASK_GET_RECENT_SERVICE_LIST = 30001;// 最新服务信息列表
	public static final int TASK_URL_JOB_LIST = 30002;// 出租求职列表
	public static final int TASK_GET_URL_RENT_OR_MAC_LIST = 30003;// 承租或二手机械列表
	public static final int TASK_TO_TOP = 30004;// 置顶

	/**
	 * 未登录时跳转登录页
	 * @param activity
	 * @return 是否已登录
	 */
	private static boolean isLogined(BaseActivity activity) {
		boolean isLogined = true;
		if (ExcavatorApp.getInstance().getUserInfo() == null) {
			isLogined = false;
			LoginActivity.startIntent(activity, 0);
		}
		return isLogined;
	}

	/************************************ 用户模块 ****************************************/
	/**
	 * 登录
	 * @param mobile 注册手机
	 */
	public static void doLogin(BaseActivity activity, Handler handler,
			String mobile, String pwd) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", mobile);
		params.put("pwd", pwd);
		params.put("type", "1");
		params.put("device", ExcavatorApp.getInstance().getDeviceID());
		params.put("token", ExcavatorApp.getInstance().getToken());
		// Only the string returned by encryptParams reaches the task; the map itself is not passed
		// on. Every map-based method below ends with this same step.
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_LOGIN, para)
				.execute(Constants.URL_LOGIN);
	}

	/**
	 * 获取用户信息
	 */
	public static void getUserInfo(BaseActivity activity, Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			// getUid is reached only after isLogined has seen a stored user; the same ordering
			// holds in every login-gated method below.
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new HttpTask(activity, handler, TASK_GET_USERINFO, para)
					.execute(Constants.URL_GET_USERINFO);
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param activity
	 * @param handler
	 * @param oldPwd
	 *            旧密码
	 * @param newPwd
	 *            新密码
	 */
	public static void doEditPwd(BaseActivity activity, Handler handler,
			String oldPwd, String newPwd) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("oldpwd", oldPwd);
			params.put("newpwd", newPwd);
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new HttpTask(activity, handler, TASK_EDIT_PWD, para)
					.execute(Constants.URL_EDIT_PWD);
		}
	}

	/**
	 * 修改用户信息(除头像)
	 * 
	 * @param activity
	 * @param handler
	 * @param item
	 *            修改项
	 * @param value
	 */
	public static void doEditUserInfo(BaseActivity activity, Handler handler,
			int item, String value) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("item", item + "");
			// An empty value is dropped here, so the request then carries only uid, item and
			// token.
			if (!TextUtils.isEmpty(value)) {
				params.put("value", value);
			}
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new UploadImageTask(activity, handler, TASK_EDIT_USERINFO, para, null)
					.execute(Constants.URL_EDIT_USERINFO);
		}
	}

	/**
	 * 修改用户头像信息
	 * 
	 * @param activity
	 * @param handler
	 * @param path
	 *            头像图片路径
	 */
	public static void doEditUserHead(BaseActivity activity, Handler handler,
			String path) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("item", "1");
			if (!TextUtils.isEmpty(path))
				params.put("image", path);
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new UploadImageTask(activity, handler, TASK_EDIT_USERINFO, para, path).execute(Constants.URL_EDIT_USERINFO);
		}
	}

	/**
	 * 意见反馈
	 * 
	 * @param activity
	 * @param handler
	 * @param content
	 *            反馈内容
	 */
	public static void doFeedback(BaseActivity activity, Handler handler,
			String content) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("content", content);
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new HttpTask(activity, handler, TASK_FEEDBACK, para)
					.execute(Constants.URL_FEEDBACK);
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @mobile 手机号码
	 */
	public static void getSMSCode(BaseActivity activity, Handler handler,
			String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GET_SMSCODE, para)
				.execute(Constants.URL_GET_SMSCODE);
	}

	/**
	 * 比对验证码
	 */
	public static void doVerifySMSCode(BaseActivity activity, Handler handler,
			String mobile, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_VERIFY_SMSCODE, para)
				.execute(Constants.URL_VERIFY_SMSCODE);
	}

	/**
	 * Registration needs no stored user. rcode is optional: null or empty leaves the key out,
	 * while any other value is sent as given.
	 */
	public static void doRegister(BaseActivity activity, Handler handler,
			String mobile, String pwd, String rcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("pwd", pwd);
		if (!TextUtils.isEmpty(rcode))
			params.put("rcode", rcode);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_REGISTER, para)
				.execute(Constants.URL_REGISTER);
	}
	
	/**
	 * 找回密码时获取验证码
	 * 
	 * @mobile 手机号码
	 */
	public static void getPwdSMSCode(BaseActivity activity, Handler handler,
			String mobile) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GET_SMSCODE, para)
				.execute(Constants.URL_GET_PWD_SMSCODE);
	}

	/**
	 * 比对验证码
	 */
	public static void doVerifyPwdSMSCode(BaseActivity activity, Handler handler,
			String mobile, String code) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("code", code);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_VERIFY_SMSCODE, para)
				.execute(Constants.URL_VERIFY_PWD_SMSCODE);
	}

	/**
	 * 找回密码
	 */
	public static void doForgetPwd(BaseActivity activity, Handler handler,
			String mobile, String pwd, String rcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("newpwd", pwd);
		if (!TextUtils.isEmpty(rcode))
			params.put("rcode", rcode);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_URL_FORGET, para)
				.execute(Constants.URL_FORGET);
	}

	/**
	 * 浏览足迹
	 * 
	 * @param mtype
	 *            机械类型
	 * @param page
	 */
	public static void getHistory(BaseActivity activity, Handler handler,
			int mtype, int page) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("sign", "1");
			if (mtype != 0)
				params.put("mtype", mtype + "");
			params.put("page", page + "");
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			// The fifth argument is true only for the first page: page 1 gives true, page 2 gives
			// false. Every paged list method here passes the same page == 1 test.
			new HttpTask(activity, handler, TASK_GET_HISTORY, para, page == 1)
					.execute(Constants.URL_HISTORY);
		}
	}
	
	/**
	 * 我的发布列表
	 * @param activity
	 * @param handler
	 * @param page
	 */
	public static void getMyPublish(BaseActivity activity, Handler handler,int page){
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("page", page + "");
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new HttpTask(activity, handler, TASK_MY_PUBLISH, para, page == 1)
					.execute(Constants.URL_MY_PUBLISH);
		}
	}
	
	/******************************** 需求模块 ***********************************/
	/**
	 * 获取天气
	 */
	public static void getWeatherByCity(BaseActivity activity, Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("cityno", ExcavatorApp.getInstance().getCity().getCid()+"");
		params.put("city", ExcavatorApp.getInstance().getCity().getName() + "");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_CITY_WEATHER, para)
				.execute(Constants.URL_CITY_WEATHER);
	}

	/**
	 * 获取广告图
	 */
	public static void getBanners(BaseActivity activity, Handler handler,
			int pageid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageid", pageid + "");
		params.put("device", ExcavatorApp.getInstance().getDeviceID());
		params.put("city_id", ExcavatorApp.getInstance().getCity().getCid()+"");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_BANNERS, para)
				.execute(Constants.URL_BANNERS);
	}

	/**
	 * 获取热门品牌
	 */
	public static void searchHotBrands(BaseActivity activity, Handler handler,
			int mtype) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("pagesize", "8");
		params.put("mtype", mtype + "");
		params.put("order", "IF_TOP desc, ORDER_VALUE asc");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_SEARCH_BRANDS, para)
				.execute(Constants.URL_SEARCH_BRANDS);
	}

	/**
	 * 搜索全部品牌(包含检索条件)
	 * 
	 * @mtype 机械类型
	 * @keyword 检索条件
	 */
	public static void searchMoreBrands(BaseActivity activity, Handler handler,
			int mtype, String keyword, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		if (!TextUtils.isEmpty(keyword))
			params.put("keyword", keyword);
		params.put("mtype", mtype + "");
		params.put("order", "ORDER_VALUE asc");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_SEARCH_BRANDS, para, page == 1)
				.execute(Constants.URL_SEARCH_BRANDS);
	}

	/**
	 * 根据大类来查品牌
	 */
	public static void searchBrandsBySeries(BaseActivity activity,
			Handler handler, int mtype, int series, String keyword, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		if (!TextUtils.isEmpty(keyword))
			params.put("keyword", keyword);
		params.put("series", series + "");
		params.put("mtype", mtype + "");
		params.put("order", "ORDER_VALUE");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_SEARCH_BRANDS, para, page == 1)
				.execute(Constants.URL_SEARCH_BRANDS);
	}

	/**
	 * 根据品牌来查商品
	 */
	public static void searchProductByBrand(BaseActivity activity,
			Handler handler, int mtype, String brand, String keyword, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		if (!TextUtils.isEmpty(keyword))
			params.put("keyword", keyword);
		params.put("mtype", mtype + "");
		params.put("brand_id", brand);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_SEARCH_PRODUCT, para, page == 1)
				.execute(Constants.URL_SEARCH_PRODUCT);
	}

	/**
	 * 根据吨位来查商品
	 */
	public static void searchProductByTonnage(BaseActivity activity,
			Handler handler, int mtype, int tonnage, String keyword, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		if (!TextUtils.isEmpty(keyword))
			params.put("keyword", keyword);
		params.put("mtype", mtype + "");
		params.put("tonnage_id", tonnage + "");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_SEARCH_PRODUCT, para, page == 1)
				.execute(Constants.URL_SEARCH_PRODUCT);
	}

	/**
	 * 搜索商品(包含筛选条件)
	 * 
	 * @mtype 机械类型
	 * @keyword 检索条件
	 */
	public static void searchProduct(BaseActivity activity, Handler handler,
			int mtype, MachSeries series, MachSeries price, MachSeries tonnage,
			String keyword, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("mtype", mtype + "");
		params.put("token", ExcavatorApp.getInstance().getToken());
		if (!TextUtils.isEmpty(keyword))
			params.put("keyword", keyword);
		if (series != null)
			params.put("series_id", series.getId() + "");
		if (price != null)
			params.put("price_range", price.getId() + "");
		if (tonnage != null)
			params.put("tonnage_id", tonnage.getId() + "");
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_SEARCH_PRODUCT, para, page == 1)
				.execute(Constants.URL_SEARCH_PRODUCT);
	}

	/**
	 * 获取求租列表
	 * 
	 * @param activity
	 * @param handler
	 * @param stype
	 * @param city
	 * @param mtype
	 * @param status
	 * @param page
	 */
	public static void getRentListInfo(BaseActivity activity, Handler handler,
			int stype, City city, MachType mtype, ServerStatus status, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("device", ExcavatorApp.getInstance().getDeviceID());
		params.put("stype", stype + "");
		if (city != null)
			params.put("cityno", city.getCid() + "");
		if (mtype != null)
			params.put("machine_type_id", mtype.getTid() + "");
		if (status != null)
			params.put("status", status.getId() + "");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GET_URL_RENT_OR_MAC_LIST, para,
				page == 1).execute(Constants.URL_RENT_OR_MAC_LIST);
	}

	/**
	 * 二手机械/出租信息列表
	 * 
	 * @param activity
	 * @param handler
	 * @param stype
	 * @param city
	 * @param mtype
	 * @param status
	 * @param page
	 */
	public static void getOutRentMac(BaseActivity activity, Handler handler,
			int stype, City city, MachType mtype, ServerStatus status, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("device", ExcavatorApp.getInstance().getDeviceID());
		params.put("stype", stype + "");
		if (city != null)
			params.put("cityno", city.getCid() + "");
		if (mtype != null)
			params.put("machine_type_id", mtype.getTid() + "");
		if (status != null)
			params.put("status", status.getId() + "");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_URL_JOB_LIST, para, page == 1)
				.execute(Constants.URL_JOB_LIST);
	}

	/**
	 * 排行榜
	 */
	public static void getGoodsRanking(BaseActivity activity, Handler handler,
			int mtype, int page) {
		Map<String, String> params = new HashMap<String, String>();
		if (mtype != 0)
			params.put("mtype", mtype + "");
		params.put("page", page + "");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GOODS_RANK, para, page == 1)
				.execute(Constants.URL_GOODS_RANK);
	}

	/**
	 * 获取商品基本信息
	 * 
	 * @param activity
	 * @param handler
	 * @param mtype
	 * @param gid
	 */
	public static void getMachDetail(BaseActivity activity, Handler handler,
			int mtype, String gid) {
		Map<String, String> params = new HashMap<String, String>();
		if (ExcavatorApp.getInstance().getUserInfo() != null)
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
		params.put("mtype", mtype + "");
		params.put("gid", gid);
		params.put("city_id", ExcavatorApp.getInstance().getCity().getCid()+"");
		params.put("device", ExcavatorApp.getInstance().getDeviceID());
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GET_PRODUCT_DETAIL, para)
				.execute(Constants.URL_MACH_DETAIL);
	}

	/**
	 * 获取商品图片
	 * 
	 * @param activity
	 * @param handler
	 * @param mtype
	 * @param gid
	 */
	public static void getMachImages(BaseActivity activity, Handler handler,
			int mtype, String gid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mtype", mtype + "");
		params.put("gid", gid);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GET_PRODUCT_IMGS, para)
				.execute(Constants.URL_MACH_IMGS);
	}

	/**
	 * 获取商品参数
	 * 
	 * @param activity
	 * @param handler
	 * @param mtype
	 * @param gid
	 */
	public static void getMachParam(BaseActivity activity, Handler handler,
			int mtype, String gid) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mtype", mtype + "");
		params.put("gid", gid);
		params.put("city_id", ExcavatorApp.getInstance().getCity().getCid()+"");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GET_PRODUCT_PARAM, para)
				.execute(Constants.URL_MACH_PARAM);
	}

	/**
	 * 收藏
	 */
	public static void collect(BaseActivity activity, Handler handler,
			int mtype, String gid) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("mtype", mtype + "");
			params.put("gid", gid);
			params.put("optype", "1");
			params.put("device", ExcavatorApp.getInstance().getDeviceID());
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new HttpTask(activity, handler, TASK_COLLECT, para)
					.execute(Constants.URL_COLLECT);
		}
	}

	/**
	 * 移除收藏
	 * 
	 * @param activity
	 * @param handler
	 * @param mtype
	 * @param goods
	 *            要移除的商品，以逗号拼接其ID
	 */
	public static void delCollect(BaseActivity activity, Handler handler,
			int mtype, List<MachGoods> goods) {
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity) && goods != null && goods.size() != 0) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("mtype", mtype + "");
			// Appends each id followed by a comma and then cuts the last character. Ids 12 and 34
			// give "12,34," of length 6, and substring(0, 5) yields "12,34". The size check above
			// guarantees there is a trailing comma to cut.
			StringBuffer gids = new StringBuffer();
			for (MachGoods good : goods) {
				gids.append(good.getGood_id()).append(",");
			}
			params.put("gid", gids.toString().substring(0, gids.length() - 1));
			params.put("optype", "2");
			params.put("device", ExcavatorApp.getInstance().getDeviceID());
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new HttpTask(activity, handler, TASK_COLLECT, para)
					.execute(Constants.URL_COLLECT);
		}
	}

	/************************************ 信息模块 ****************************************/
	/**
	 * 最新服务信息列表
	 * 
	 * @param activity
	 * @param handler
	 * @param page
	 */
	public static void getRecentServiceList(BaseActivity activity,
			Handler handler, int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("device", ExcavatorApp.getInstance().getDeviceID());
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_GET_RECENT_SERVICE_LIST, para,
				page == 1).execute(Constants.URL_RECENT_SERVICE_LIST);
	}

	/**
	 * 置顶
	 * 
	 * @param activity
	 * @param handler
	 * @param sid
	 */
	public static void toTop(BaseActivity activity, Handler handler, String sid) {
		if (!isLogined(activity)) return;
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
		params.put("sid", sid + "");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_TO_TOP, para)
				.execute(Constants.URL_SET_TOP);
	}

	
	/**
	 * 通过serverId查看详情
	 * @param activity
	 * @param handler
	 * @param sid
	 */
	public static void queryServerDetailById(BaseActivity activity, Handler handler, String sid) {
		Map<String, String> params = new HashMap<String, String>();
		if (ExcavatorApp.getInstance().getUserInfo() != null)
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
		params.put("sid", sid);
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_QUERY_SERVER_DETAIL, para).execute(Constants.URL_QUERY_SERVER_DETAIL);
	}
	
	

	/************************************发布模块 ****************************************/
	/**
	 * 发布承租信息
	 * 
	 * @param activity
	 * @param handler
	 * @param cityId
	 *            城市编号
	 * @param type
	 *            机械类型
	 * @param brand_type
	 *            品牌型号
	 * @param num
	 *            数量
	 * @param days
	 *            时限
	 * @param startTime
	 *            开工日期
	 * @param price
	 *            费用
	 * @param priceUnit
	 *            计量单位
	 * @param payment
	 *            支付方式
	 * @param details
	 *            详情描述
	 * @param publish
	 *            联系人
	 * @param phone
	 *            电话
	 */
	public static void doPublishRentNeed(BaseActivity activity, Handler handler, int cityId, int type, String brand_type,
			int num, int days, String startTime, String price, String priceUnit, String payment, String details,
			String publish, String phone) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(type);
			serverDetail.setBrand_type(brand_type);
			serverDetail.setNum(num);
			serverDetail.setTime_limit(days);
			serverDetail.setStart_time(startTime);
			// A null or empty price is sent as "0". Every publish and edit method below that sets
			// a price does the same.
			serverDetail.setPrice(TextUtils.isEmpty(price) ? "0" : price);
			serverDetail.setPrice_unit(priceUnit);
			serverDetail.setPay_type(payment);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(publish);
			serverDetail.setPhone(phone);
			// New posts always get status 1 in every publish method here. The edit methods pass
			// the caller's status instead.
			serverDetail.setStatus(1);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_RENT_INFO, para).execute(Constants.URL_PUBLISH_RENT_INFO);
		}
	}

	/**
	 * 编辑需求，参数同发布承租信息
	 * 
	 * @param status
	 * @param sId
	 */
	public static void doEditRentNeed(BaseActivity activity, Handler handler, int cityId, int type, String brand_type,
			int num, int days, String startTime, String price, String priceUnit, String payment, String details,
			String publish, String phone, int status, String sId) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(type);
			serverDetail.setBrand_type(brand_type);
			serverDetail.setNum(num);
			serverDetail.setTime_limit(days);
			serverDetail.setStart_time(startTime);
			serverDetail.setPrice(TextUtils.isEmpty(price) ? "0" : price);
			serverDetail.setPrice_unit(priceUnit);
			serverDetail.setPay_type(payment);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(publish);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(status);
			serverDetail.setSid(sId);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_RENT_INFO, para).execute(Constants.URL_PUBLISH_RENT_INFO);
		}
	}

	/**
	 * 发布招聘信息
	 * 
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param workYear
	 * @param startTime
	 * @param price
	 * @param price_unit
	 * @param details
	 * @param linkman
	 * @param phone
	 */
	public static void doPublishZhaoPin(BaseActivity activity, Handler handler, int cityId, int machineTypeId,
			String brandType, int workYear, String startTime, String price, String price_unit, String details,
			String linkman, String phone) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setWork_year(workYear + "");
			serverDetail.setStart_time(startTime);
			serverDetail.setPrice(TextUtils.isEmpty(price) ? "0" : price);
			serverDetail.setPrice_unit(price_unit);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(1);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_ZHAOPIN, para).execute(Constants.URL_PUBLISH_ZHAO_PIN);
		}
	}

	/**
	 * 编辑招聘
	 * 
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param status
	 * @param brandType
	 * @param workYear
	 * @param startTime
	 * @param price
	 * @param price_unit
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param sid
	 */
	public static void doEditZhaoPin(BaseActivity activity, Handler handler, int cityId, int machineTypeId, int status,
			String brandType, int workYear, String startTime, String price, String price_unit, String details,
			String linkman, String phone, String sid) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setWork_year(workYear + "");
			serverDetail.setStart_time(startTime);
			serverDetail.setPrice(TextUtils.isEmpty(price) ? "0" : price);
			serverDetail.setPrice_unit(price_unit);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPhone(phone);
			serverDetail.setSid(sid);
			serverDetail.setStatus(status);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_ZHAOPIN, para).execute(Constants.URL_PUBLISH_ZHAO_PIN);
		}
	}
	
	/**
	 * 发布出租信息
	 * 
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 *            机械类型
	 * @param brandType
	 *            品牌型号
	 * @param outYear
	 *            出厂年份
	 * @param price
	 *            费用
	 * @param priceUnit
	 *            计量单位
	 * @param payment
	 *            支付方式
	 * @param details
	 *            详情描述
	 * @param linkman
	 *            联系人
	 * @param phone
	 *            电话
	 * @param pictures
	 *            图片ID
	 */
	public static void doPublishOutRent(BaseActivity activity, Handler handler, int cityId, int machineTypeId, String brandType,
			String outYear, String price, String priceUnit, String payment, String details, String linkman,
			String phone, List<ImageId> pictures) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setOut_year(outYear);
			serverDetail.setPrice(TextUtils.isEmpty(price) ? "0" : price);
			serverDetail.setPrice_unit(priceUnit);
			serverDetail.setPay_type(payment);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPic_ids(pictures);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(1);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_OUT_RENT_INFO, para).execute(Constants.URL_PUBLISH_RENT);
		}
	}

	/**
	 * 编辑出租信息，其他参数同发布出租
	 * 
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param outYear
	 * @param price
	 * @param priceUnit
	 * @param payment
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param pictures
	 * @param status
	 * @param sId
	 */
	public static void doEditOutRent(BaseActivity activity, Handler handler, int cityId, int machineTypeId,
			String brandType, String outYear, String price, String priceUnit, String payment, String details,
			String linkman, String phone, List<ImageId> pictures, int status, String sId) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setOut_year(outYear);
			serverDetail.setPrice(TextUtils.isEmpty(price) ? "0" : price);
			serverDetail.setPrice_unit(priceUnit);
			serverDetail.setPay_type(payment);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPhone(phone);
			serverDetail.setPic_ids(pictures);
			serverDetail.setStatus(status);
			serverDetail.setSid(sId);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_OUT_RENT_INFO, para).execute(Constants.URL_PUBLISH_RENT);
		}
	}
	
	
	/**
	 * 计算器获取参数
	 * @param activity
	 * @param handler
	 * @param gid 商品ID
	 */
	public static void getCalculatorParams(BaseActivity activity, Handler handler,String gid){
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", gid);
		params.put("city_id", ExcavatorApp.getInstance().getCity().getCid()+"");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_CALCULATOR, para,false).execute(Constants.URL_CALCULATOR);
	}
	
	/**图片上传
	 * @param activity
	 * @param handler
	 * @param stype 服务类型
	 * @param imgs
	 */
	public static void uploadImage(BaseActivity activity, Handler handler,int stype,List<String> imgs){
		Map<String, String> params = new HashMap<String, String>();
		if (isLogined(activity)) {
			params.put("uid", ExcavatorApp.getInstance().getUserInfo().getUid());
			params.put("stype", String.valueOf(stype));
			params.put("token", ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(params);
			new UploadImageListTask(activity, handler, TASK_UPLOAD_IMG, para, imgs).execute(Constants.URL_UPLOAD_IMG);
		}
	}
	
	
	/**
	 * 发布维修
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param status
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param pictures
	 */
	public static void doPublishMaintain(BaseActivity activity, Handler handler, int cityId,
			int machineTypeId, String brandType, int status, String details, String linkman,
			String phone, List<ImageId> pictures) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPhone(phone);
			// Status is set to 1 here as in every other publish method.
			serverDetail.setStatus(1);
			serverDetail.setPic_ids(pictures);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_MAINTAIN, para).execute(Constants.URL_PUBLISH_MAINTAIN);
		}
	}
	
	/**
	 * 编辑维修
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param status
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param pictures
	 * @param sId
	 */
	public static void doEditMaintain(BaseActivity activity, Handler handler, int cityId,
			int machineTypeId, String brandType, int status, String details, String linkman,
			String phone, List<ImageId> pictures, String sId) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(status);
			serverDetail.setPic_ids(pictures);
			serverDetail.setSid(sId);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_MAINTAIN, para).execute(Constants.URL_PUBLISH_MAINTAIN);
		}
	}
	
	/**
	 * 发布二手机械
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param outYear
	 * @param useHour
	 * @param procedure
	 * @param price
	 * @param payType
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param pictures
	 */
	public static void doPublishUsedMac(BaseActivity activity, Handler handler, int cityId,
			int machineTypeId, String brandType, String outYear, String useHour, String procedure, 
			String price, String payType, String details, String linkman,
			String phone, List<ImageId> pictures) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setOut_year(outYear);
			serverDetail.setUse_hour(useHour);
			serverDetail.setProcedure(procedure);
			serverDetail.setPrice(TextUtils.isEmpty(price)?"0":price);
			serverDetail.setPay_type(payType);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPic_ids(pictures);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(1);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_TWO_HAND_MAC, para).execute(Constants.URL_PUBLISH_TWO_HAND_MAC);
		}
	}
	
	/**
	 * 编辑二手机械
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param status
	 * @param outYear
	 * @param useHour
	 * @param procedure
	 * @param price
	 * @param payType
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param pictures
	 * @param sId
	 */
	public static void doEditUsedMac(BaseActivity activity, Handler handler, int cityId,
			int machineTypeId, String brandType, int status, String outYear, String useHour, String procedure, 
			String price, String payType, String details, String linkman,
			String phone, List<ImageId> pictures, String sId) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setOut_year(outYear);
			serverDetail.setUse_hour(useHour);
			serverDetail.setProcedure(procedure);
			serverDetail.setPrice(TextUtils.isEmpty(price)?"0":price);
			serverDetail.setPay_type(payType);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setSid(sId);
			serverDetail.setPic_ids(pictures);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(status);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_TWO_HAND_MAC, para).execute(Constants.URL_PUBLISH_TWO_HAND_MAC);
		}
	}
	

	/**
	 * 发布求职
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param workYear
	 * @param price
	 * @param priceUnit
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param pictures
	 */
	public static void doPublishQiuZhi(BaseActivity activity, Handler handler, int cityId,
			int machineTypeId, String brandType, String workYear, String price, String priceUnit, 
			String details, String linkman, String phone, List<ImageId> pictures) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setWork_year(workYear);
			serverDetail.setPrice(TextUtils.isEmpty(price)?"0":price);
			serverDetail.setPrice_unit(priceUnit);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPic_ids(pictures);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(1);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_APPLY_JOB, para).execute(Constants.URL_PUBLISH_APPLY_JOB);
		}
	}
	
	/**
	 * 编辑求职
	 * @param activity
	 * @param handler
	 * @param cityId
	 * @param machineTypeId
	 * @param brandType
	 * @param workYear
	 * @param price
	 * @param priceUnit
	 * @param status
	 * @param details
	 * @param linkman
	 * @param phone
	 * @param pictures
	 * @param sId
	 */
	public static void doEditQiuZhi(BaseActivity activity, Handler handler, int cityId,
			int machineTypeId, String brandType, String workYear, String price, 
			String priceUnit, int status, String details, String linkman,
			String phone, List<ImageId> pictures, String sId) {
		if (isLogined(activity)) {
			ServerDetailPost serverDetail = new ServerDetailPost();
			serverDetail.setCity_id(cityId);
			serverDetail.setMachine_type_id(machineTypeId);
			serverDetail.setBrand_type(brandType);
			serverDetail.setWork_year(workYear);
			serverDetail.setPrice(TextUtils.isEmpty(price)?"0":price);
			serverDetail.setPrice_unit(priceUnit);
			serverDetail.setDetails(details);
			serverDetail.setLinkman(linkman);
			serverDetail.setPic_ids(pictures);
			serverDetail.setSid(sId);
			serverDetail.setPhone(phone);
			serverDetail.setStatus(status);
			serverDetail.setUid(ExcavatorApp.getInstance().getUserInfo().getUid());
			serverDetail.setToken(ExcavatorApp.getInstance().getToken());
			String para = ExcavatorApp.getInstance().encryptParams(serverDetail);
			new HttpTask(activity, handler, TASK_PUBLISH_APPLY_JOB, para).execute(Constants.URL_PUBLISH_APPLY_JOB);
		}
	}
	
	/**
	 * 检查版本更新
	 * @param activity
	 * @param handler
	 */
	public static void doCheckVersion(BaseActivity activity, Handler handler){
		Map<String, String> params = new HashMap<String, String>();
		params.put("sys_type", "2");
		params.put("token", ExcavatorApp.getInstance().getToken());
		String para = ExcavatorApp.getInstance().encryptParams(params);
		new HttpTask(activity, handler, TASK_CHECK_VERSION, para).execute(Constants.URL_CHECK_VERSION);
	}

	
	/**
	 * 创建GET字符串请求
	 * @param url
	 * @return
	 */
	private synchronized static Request<String> createGetStringRequest(String url) {
		return NoHttp.createStringRequest(url, RequestMethod.GET);
	}
	
	/**
	 * 获取QQ用户标识
	 * 
	 * @param url
	 * @return
	 */
	public static Request<String> createQQTokenRequest(String url) {
		return createGetStringRequest(url);
	}

	/**
	 * QQ登录
	 * @param openid
	 * @param nickname
	 * @param figureurl_qq_1
	 * @param gender
	 * @return
	 */
	public static Request<String> createQQLoginRequest(String openid, String nickname, String figureurl_qq_1, 
			String gender) {
		Request<String> request = RequestFactory.createStringRequest();
		request.add("method", "vone-Member-quickLogin");
		request.add("login_type", "QQ");
		request.add("openid", openid);
		request.add("nickname", nickname);
		request.add("figureurl_qq_1", figureurl_qq_1);
		request.add("gender", gender);
		return request;
	}

	/**
	 * 创建POST字符串请求
	 * @return
	 */
	private synchronized static Request<String> createStringRequest() {
		Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
		request.add("app_type", "android");
		request.add("appkey", "YOUR_APP_KEY");
		// When isSimplified is true the value is "simplified"; otherwise it is "traditional".
		String language = ExcavatorApp.getInstance().isSimplified() ?"simplified":"traditional";
		request.add("language", language);
		// NoHttp takes these values in milliseconds: 10 seconds to connect and 20 seconds to read.
		request.setConnectTimeout(10000);
		request.setReadTimeout(20000);
		return request;
	}

}
