/*
 * Turns a server URL into navigation. dispatchUrl reads the act parameter, or the sAct value when
 * act is missing, and then opens the detail, category or topic screen or starts a download. Any
 * other value goes to route, which switches on sAct to open an external browser, the Play store or
 * the in-app web view. Category and topic screens are embedded in MainActivity when the stored
 * context is one and a group id is given; everything else starts with FLAG_ACTIVITY_NEW_TASK,
 * since the context may be any Context.
 */
package com.telmemex.assistant.mobile.market.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.config.ServerActionParser;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.downloadaction.DownloadButtonHelper;
import com.telmemex.assistant.mobile.market.downloadaction.RequestUrls;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.soft.CategoryActivity;
import com.telmemex.assistant.mobile.market.soft.TopicActivity;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.business.AppFilterBusiness;
import com.telmemex.assistant.mobile.market.web.WebViewActivity;

/**
 * Url地址到指定页面的路由器(告诉页面请求地址的指向者)
 * 
 */
public class UrlRouter {

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public UrlRouter(Context context) {
		this.context = context;
	}

	/**
	 * URL分发器
	 * 
	 * @param url
	 */
	public final void dispatchUrl(String url, int groupId) {
		// Null or empty URLs are ignored without any navigation.
		if (!TextUtils.isEmpty(url)) {
			// 构建参数
			UrlBuilder urlBuilder = new UrlBuilder(url);
			int act = ServerActionParser.parseAct(urlBuilder);
			// When act is missing or unparsable, the sAct code is matched by the switch below
			// instead.
			if (act == -1)
				act = ServerActionParser.parseSubAct(urlBuilder);

			switch (act) {
			case 226: // 应用信息
				Intent intent = new Intent(context, DetailActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("URL", urlBuilder.toString());
				context.startActivity(intent);
				break;
			case 207: // 开始下载
				DownloadButtonHelper.startDownloadByName(context, urlBuilder.toString(), true);
				break;

			case 214: // 软件分类
				Intent catalogIntent = new Intent(context, CategoryActivity.class);
				catalogIntent.putExtra("URL", urlBuilder.toString());
				// A non-negative groupId with a MainActivity context shows the screen inside the
				// main screen via setContent; groupId -1 or another context starts it standalone.
				if (context instanceof MainActivity && groupId >= 0) {
					catalogIntent.putExtra("GROUPID", groupId);
					((MainActivity) context).setContent(groupId, R.string.market_soft_topic_app, catalogIntent);
				} else {
					catalogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(catalogIntent);
				}
				break;
			case 228: // 软件专题
				Intent topicIntent = new Intent(context, TopicActivity.class);
				topicIntent.putExtra("URL", urlBuilder.toString());
				if (context instanceof MainActivity && groupId >= 0) {
					topicIntent.putExtra("GROUPID", groupId);
					((MainActivity) context).setContent(groupId, R.string.market_soft_topic_app, topicIntent);
				} else {
					topicIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(topicIntent);
				}
				break;
			// Codes not listed above, including -1, are resolved by route from the sAct parameter
			// alone.
			default:
				route(urlBuilder);
				break;
			}
		}
	}

	private void route(UrlBuilder urlBuilder) {
		// Re-reads sAct on its own, whatever act value led here.
		switch (ServerActionParser.parseSubAct(urlBuilder)) {
		case 8: // 外部浏览器打开
			// Without withParams, or with withParams 0, the request and device parameters are
			// stripped before the browser opens; any other value appends the common request
			// parameters instead.
			if (!urlBuilder.hasParam("withParams")
					|| urlBuilder.getParam("withParams").equals("0")) {
				urlBuilder.removeParam("withParams");
				urlBuilder.removeParam("act");
				urlBuilder.removeParam("sact");
				urlBuilder.removeParam("mt");
				urlBuilder.removeParam("sv");
				urlBuilder.removeParam("osv");
				urlBuilder.removeParam("cpu");
				urlBuilder.removeParam("imei");
				urlBuilder.removeParam("imsi");
				urlBuilder.removeParam("pid");
				urlBuilder.removeParam("nt");
				urlBuilder.removeParam("dm");
			} else {
				RequestUrls.addCommonParams(urlBuilder);
			}

			Uri uri = Uri.parse(urlBuilder.buildUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(intent);
			return;
		case 14: // google play
			String packageName = urlBuilder.getParam("identifier");
			// A non-null lookup result means the Play store package is installed.
			boolean inStorePlay = AppFilterBusiness.isAppInstalled("com.android.vending", context.getPackageManager()) != null;
			// If the identifier is empty or the store is absent, nothing opens and the call just
			// returns.
			if (!TextUtils.isEmpty(packageName) && inStorePlay) {
				Intent intentEx = new Intent(Intent.ACTION_VIEW);
				intentEx.setData(Uri.parse("market://details?id=" + packageName));
				intentEx.setPackage("com.android.vending");
				intentEx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intentEx);
			}
			return;
		case -1: // 没有解析到SACT
			Logger.error(tag, "无法解析SACT，url:" + urlBuilder.toString());
			// 继续按链接打开
		default:
			// Every other sAct code, and a missing one, opens the URL inside WebViewActivity.
			Intent linkIntent = new Intent(context, WebViewActivity.class);
			linkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			linkIntent.putExtra("URL", urlBuilder.toString());
			context.startActivity(linkIntent);
			return;
		}
	}

	private String tag = UrlRouter.class.getSimpleName();
	private Context context;
}
