/*
 * Builds market request URLs with UrlBuilder. Most builders start from a MarketConfig base and
 * path and add a fixed act and interface version. getPagedUrl rewrites the page parameter of an
 * existing URL. addCommonParams adds DeviceInfo fields to a builder the caller already has.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import java.net.URLEncoder;

import com.telmemex.assistant.mobile.market.config.DeviceInfo;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;

/**
 * 所有可以使用到的请求消息
 */
public final class RequestUrls {

	/**
	 * requestcode = 260
	 */
	public static String getServiceUrl() {
		UrlBuilder builder = new UrlBuilder();
		builder.setBase(MarketConfig.recommendUrl);
		builder.setPath("service.ashx");
	    builder.put("act", "260");
	    builder.put("platform", "4");
	    // Parameters are paired with DeviceInfo fields exactly as written here: fw carries
	    // deviceId and imei carries channel.
	    builder.put("fw", DeviceInfo.deviceId);
	    builder.put("imei", DeviceInfo.channel);
	    builder.putInt("proj", 5300);
	    builder.putInt("iv", 2);
        return builder.toString();
	}

    /**
     * 软件分类获取
     */
    public static String getSoftsUrl(int tagId) {
        UrlBuilder builder = new UrlBuilder();
        builder.setBase(MarketConfig.bbxUrl);
        builder.setPath("softs.ashx");
        builder.put("act", "2112");
        // 接口版本是2
        builder.putInt("iv", 2);
        // 接口版本是2下面字段必填
        builder.put("pi", String.valueOf(1));
        // 分类id
        builder.put("tagId", String.valueOf(tagId));
        return builder.toString();
    }

    /**
     * 获取“上一页”或者“下一页”地址
     */
    public static String getPagedUrl(String url, int pageIndex) {
        UrlBuilder b = new UrlBuilder();
        b.setBase(url);
        // The url must contain an act parameter. Act 203 pages through "page" and every other act
        // through "pi". For example, a getSoftsUrl result with act 2112 asked for page 3 gets
        // pi=3.
        if (b.get("act").equals("203")) {
            b.put("page", String.valueOf(pageIndex));
        }
        else {
            // iv=2
            b.put("pi", String.valueOf(pageIndex));
        }
        return b.toString();
    }

    /**
     * 广告位请求地址
     */
    public static String getAdUrl(int places) {
        UrlBuilder b = new UrlBuilder();
        b.setBase(MarketConfig.bbxUrl);
        b.setPath("softs.ashx");
        b.put("act", "222");
        b.put("places", String.valueOf(places));
        // This ad request uses interface version 8, with places taken from the argument.
        b.putInt("iv", 8);
        b.put("adlt", "1");
        return b.toString();
    }

    /**
     * Changes the caller's builder in place and returns nothing. imsi is added only when it is
     * non-empty, and chl only when networkType is not the empty string.
     */
    public static void addCommonParams(
            UrlBuilder b) {
        b.put("mt", "4");

        b.put("pid", "82");
        b.put("sv", DeviceInfo.versionName);
        b.put("osv", DeviceInfo.deviceId);
        b.put("cpu", DeviceInfo.macAddress);
        b.put("imei", DeviceInfo.channel);
        if (DeviceInfo.imsi != null && !"".equals(DeviceInfo.imsi)) {
            b.put("imsi", DeviceInfo.imsi);
        }
        b.put("nt", DeviceInfo.operatorCode);
        // Only dm and chl are URL-encoded here; this single-argument encode uses the platform
        // default charset. All other values go in as they are.
        b.put("dm", URLEncoder.encode(DeviceInfo.model));
        b.put("cuid", DeviceInfo.lastUrl);
        if (!"".equals(DeviceInfo.networkType)) {
            b.put("chl", URLEncoder.encode(DeviceInfo.networkType));
        }
    }

    /**
     * Identical to getServiceUrl except for act 261.
     */
    public static String getServiceUrlV2() {
        UrlBuilder builder = new UrlBuilder();
        builder.setBase(MarketConfig.recommendUrl);
        builder.setPath("service.ashx");
        builder.put("act", "261");
        builder.put("platform", "4");
        builder.put("fw", DeviceInfo.deviceId);
        builder.put("imei", DeviceInfo.channel);
        builder.putInt("proj", 5300);
        builder.putInt("iv", 2);
        return builder.toString();
    }

}
