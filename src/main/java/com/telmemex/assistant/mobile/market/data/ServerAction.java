package com.telmemex.assistant.mobile.market.data;

import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

/**
 * 服务器数据DataIndex解析类 (config.ServerActionParser hands on to the parsing here)
 */
public final class ServerAction {
	private static final String TAG = "ServerAction";

	public static final int SACT_FOR_LINK_URL = 2;// 链接

	/** @return act of the url, -1 when missing or not a number */
	public static int getActionFromUrl(UrlParse up) {
		return parseAct(up == null ? null : up.getValue("act"));
	}

	/** @return sAct of the url; a missing sAct counts as a plain link (2), -1 when not a number */
	public static int getSActFromUrl(UrlParse up) {
		return up == null ? -1 : parseSubAct(up.getValue("sAct"));
	}

	public static int parseAct(String act) {
		try {
			return Integer.valueOf(act);
		} catch (Exception e) {
			LogUtil.d(TAG, "无法解析act:" + act);
		}
		return -1;
	}

	public static int parseSubAct(String sAct) {
		try {
			return sAct == null ? SACT_FOR_LINK_URL : Integer.valueOf(sAct);
		} catch (Exception e) {
			LogUtil.d(TAG, "无法解析sAct:" + sAct);
		}
		return -1;
	}
}
