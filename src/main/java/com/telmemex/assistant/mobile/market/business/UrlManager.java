/*
 * Builds the request URLs for the market's server endpoints as UrlParse query strings. Most
 * builders start from a SystemConst base URL, append a path region, set an act code and an iv
 * version, add their own arguments and return toString. setCommonUrlParam and removeCommonUrlParam
 * add or strip device and version fields read from SystemVal. getUrl rewrites the paging parameter
 * of an existing URL.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;

import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import java.net.URLEncoder;

public class UrlManager {
	private static final String TAG = "UrlManager";
	/**
	 * Project code, sent as proj by the two guess-you-like URLs and by the config URL.
	 */
	public static final int PROJ = 5300;
	/**
	 * Most builders send this iv value. getAdUrl sends IV_AD and getDownloadUrlByPackageName sends
	 * a literal 1 instead. getSoftUpdateMsg, getStatisticsUrl and getConfigUrl send no iv at all.
	 */
	public static final int IV_VERSION = 2;
	public static final int IV_AD = 8;

	/** 商品推荐类型----全部*/
	public static final int RECOMMENDED_TYPE_ALL = 0;

	/** 商品推荐类型----软件*/
	public static final int RECOMMENDED_TYPE_SOFT = 1;

	/** 商品收藏类型----软件*/
	public static final int ENSHRINE_TYPE_SOFT = 1;

	/** 购买类型----软件*/
	public static final int PURCHASED_TYPE_SOFT = 1;

	/**
	 * 商品推荐类型----游戏
	 */
	public static final int RECOMMENDED_TYPE_GAME = 9;

	/**
	 * 向url中添加通用的详细参数
	 * 
	 * @param up
	 *            要添加参数的UrlParse类
	 */
	public static void setCommonUrlParam(UrlParse up) {
		// mt and pid are fixed values; the rest are read from SystemVal at call time, so they
		// carry whatever it holds then.
		up.putValue("mt", "4");
		up.putValue("pid", "82");
		up.putValue("sv", SystemVal.versionName);
		up.putValue("osv", SystemVal.firmwareVersion);
		up.putValue("cpu", SystemVal.abi);
		up.putValue("imei", SystemVal.imei);
		// A null or empty imsi leaves the key out entirely; the same rule applies to chl below.
		if (SystemVal.imsi != null && !"".equals(SystemVal.imsi)) {
			up.putValue("imsi", SystemVal.imsi);

		}
		up.putValue("nt", SystemVal.nt);
		// Model and channel go through URLEncoder.encode, which turns spaces into + and escapes
		// reserved characters; the other values are put as they are.
		up.putValue("dm", URLEncoder.encode(SystemVal.model));
		up.putValue("cuid", SystemVal.cuid);
		if (SystemVal.channel != null && !"".equals(SystemVal.channel)) {
			up.putValue("chl", URLEncoder.encode(SystemVal.channel));
		}

	}

	/**
	 * 从url中删除通用的详细参数
	 * 
	 * @param up
	 *            要删除参数的UrlParse类
	 */
	public static void removeCommonUrlParam(UrlParse up) {
		// Removes nine keys; cuid and chl, which setCommonUrlParam may add, stay in place.
		up.optRemoveValue("mt");
		up.optRemoveValue("sv");
		up.optRemoveValue("osv");
		up.optRemoveValue("cpu");
		up.optRemoveValue("imei");
		up.optRemoveValue("imsi");
		up.optRemoveValue("pid");
		up.optRemoveValue("nt");
		up.optRemoveValue("dm");

	}

	/**
	 * 规格化获取
	 * 
	 * @param url
	 * @param pi
	 * @return
	 */
	public static String getUrl(String url, int pi) {
		// The paging key depends on act: act 203 takes page, and every other act takes pi. So
		// getUrl(u, 3) adds page=3 when u has act=203, and pi=3 otherwise.
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(url);
		if(uriParse.getValue("act").equals("203")){
			uriParse.putValue("page", String.valueOf(pi));
		}else{
			uriParse.putValue("pi", String.valueOf(pi));
		}
		return uriParse.toString();
	}

	/**
	 * 获取推荐的数据url
	 * 
	 * @return
	 */
	public static String getRecommendStr(int pageIndex) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		// The recommended and hot lists share act 2112 on softs.ashx and differ only in tagId,
		// which is 1 here and 3 in getHotStr.
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "2112");
		uriParse.putValue("iv", IV_VERSION);
		uriParse.putValue("pi", String.valueOf(pageIndex));
		uriParse.putValue("tagId", "1");
		return uriParse.toString();
	}
	
	/**
	 * 获取热门的数据url
	 * 
	 * @return
	 */
	public static String getHotStr(int pageIndex) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "2112");
		uriParse.putValue("iv", IV_VERSION);
		uriParse.putValue("pi", String.valueOf(pageIndex));
		uriParse.putValue("tagId", "3");
		return uriParse.toString();
	}

	/**
	 * 软件更新时，“软件管家猜你喜欢”的Url拼装
	 */
	public static String getGuessYouLikeStr(int pageIndex) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.SOFT_INSTALLED_URL);
		uriParse.appendRegion("service.ashx");
		// The two guess-you-like URLs differ only in act, 260 here and 261 in
		// getGuessYouLikeFromAppUpdateStr. Both target service.ashx on SOFT_INSTALLED_URL with
		// platform 4.
		uriParse.putValue("act","260");
		uriParse.putValue("platform", "4");
		uriParse.putValue("fw", SystemVal.firmwareVersion);
		uriParse.putValue("imei", SystemVal.imei);
		uriParse.putValue("proj", UrlManager.PROJ);
		uriParse.putValue("iv", IV_VERSION);
		return uriParse.toString();
	}

	/**
	 * 应用更新时，“软件管家猜你喜欢”Url拼装
	 */
	public static String getGuessYouLikeFromAppUpdateStr() {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.SOFT_INSTALLED_URL);
		uriParse.appendRegion("service.ashx");
		uriParse.putValue("act", "261");
		uriParse.putValue("platform", "4");
		uriParse.putValue("fw", SystemVal.firmwareVersion);
		uriParse.putValue("imei", SystemVal.imei);
		uriParse.putValue("proj", UrlManager.PROJ);
		uriParse.putValue("iv", IV_VERSION);
		return uriParse.toString();
	}

	/**
	 * 根据包名获取详细信息的url
	 * 
	 * @return
	 */
	public static String getAppDetailUrlByPackageName(String identifier) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("soft/phone/detail.aspx");
		// act is put before ActAndParamConfigBusiness.getUrl runs, and iv and identifier are added
		// after it; getAppDetailUrlByResId follows the same order with resId.
		int act = 226;
		uriParse.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, uriParse);
		uriParse.putValue("iv", IV_VERSION);

		uriParse.putValue("identifier", identifier);
		return uriParse.toString();
	}

	/**
	 * 根据app的res_id获取详细信息
	 * 
	 * @return
	 */
	public static String getAppDetailUrlByResId(String resId) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("soft/phone/detail.aspx");
		int act = 226;
		uriParse.putValue("act", String.valueOf(act));
		ActAndParamConfigBusiness.getUrl(act, uriParse);
		uriParse.putValue("iv", IV_VERSION);

		uriParse.putValue("resId", resId);
		return uriParse.toString();
	}

	/**
	 * 获取软件第一级分类Url
	 * 
	 * @return
	 */
	public static String getSoftSortUrl() {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("soft/phone/cat.aspx");
		uriParse.putValue("act", "2110");
		uriParse.putValue("iv", IV_VERSION);
		return uriParse.toString();
	}

	/**
	 * 获取游戏第一级分类Url
	 * 
	 * @return
	 */
	public static String getGameSortUrl() {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("soft/phone/cat.aspx");
		uriParse.putValue("act", "2111");
		uriParse.putValue("iv", IV_VERSION);
		return uriParse.toString();
	}

	/**
	 * 游戏中心推荐、排行1、排行2的数据url (softs.ashx act 2112, tagId 9 / 10 / 11)
	 */
	public static String getGameCenterRecommendUrl() {
		return getGameCenterTagUrl("9");
	}

	public static String getGameCenterHot1() {
		return getGameCenterTagUrl("10");
	}

	public static String getGameCenterHot2() {
		return getGameCenterTagUrl("11");
	}

	/**
	 * The three game-center builders share this URL; unlike getRecommendStr it sends no pi, so
	 * these URLs carry no page index.
	 */
	private static String getGameCenterTagUrl(String tagId) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "2112");
		uriParse.putValue("iv", IV_VERSION);
		uriParse.putValue("tagId", tagId);
		return uriParse.toString();
	}

	/**
	 * 游戏中心分类Url
	 */
	public static String getGameCenterSortUrl() {
		// Gives the same URL as getGameSortUrl, act 2111 on cat.aspx.
		return getGameSortUrl();
	}

	/**
	 * 获取老版本信息+新版本提醒
	 * 
	 * @return
	 */
	public static String getWarnInfoUrl(String resId) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "250");
		uriParse.putValue("resid", resId);
		uriParse.putValue("iv", IV_VERSION);
		return uriParse.toString();
	}

	/**
	 * 获取广告Url，adresType为-1时不传adresType
	 * 
	 * @return
	 */
	public static String getAdUrl(int places, int adresType) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "222");
		uriParse.putValue("places", String.valueOf(places));
		uriParse.putValue("iv", IV_AD);
		uriParse.putValue("adlt", "1");
		// -1 is the value that leaves adresType out; any other value, including 0, is sent.
		if (adresType != -1) {
			uriParse.putValue("adresType", String.valueOf(adresType));
		}
		return uriParse.toString();
	}

	/**
	 * 获取广告 不传adresType的Url
	 * 
	 * @return
	 */
	public static String getAdUrl(int places) {
		return getAdUrl(places, -1);
	}

	/**
	 * 获取统计信息Url
	 * 
	 * @return
	 */
	public static String getStatisticsUrl() {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.KEYWORD_URL);
		// Only the stat.ashx path on KEYWORD_URL, with no query parameters.
		uriParse.appendRegion("stat.ashx");
		return uriParse.toString();
	}

	/**
	 * 获取软件有新版本信息Url
	 * 
	 * @return
	 */
	public static String getSoftUpdateMsg(String resId) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "247");
		// Sends just act and resId, with no iv.
		uriParse.putValue("resId", resId);

		return uriParse.toString();
	}

	/**
	 * 获取软件配置接口
	 * 
	 * @return
	 */
	public static String getConfigUrl(Context context) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.SNS_URL);
		uriParse.appendRegion("config.ashx");
		int act = 1;
		uriParse.putValue("act", String.valueOf(act));
		// Only act 1 and proj are sent, against SNS_URL rather than BASE_URL.
		uriParse.putValue("proj", PROJ);

		return uriParse.toString();
	}

	/**
	 * 软件分享的路径
	 * 
	 * @return
	 */
	public static String getSoftShareUrl(String resId) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "105");
		uriParse.putValue("iv", IV_VERSION);
		uriParse.putValue("resId", resId);
		return uriParse.toString();
	}

	/**
	 * 根据包名获取下载Url
	 * 
	 * @return
	 */
	public static String getDownloadUrlByPackageName(String packageName) {
		UrlParse uriParse = new UrlParse();
		uriParse.iniUrl(SystemConst.BASE_URL);
		uriParse.appendRegion("softs.ashx");
		uriParse.putValue("act", "223");
		uriParse.putValue("iv", 1);
		uriParse.putValue("identifier", packageName);
		return uriParse.toString();
	}

}
