/*
 * Runs soft downloads and page refreshes for one Context: downloadInfo passes a parsed URL to a
 * SoftDownFlowImp run, and refleshInfo reloads a WebView after adding the common device and
 * version query parameters.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.webkit.WebView;

import com.telmemex.assistant.mobile.market.business.implement.AbstractDownloadBusiness;
import com.telmemex.assistant.mobile.market.download.SoftDownFlowImp;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

public class SoftBusiness extends AbstractDownloadBusiness {

	private Context mContext;

	public SoftBusiness(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void downloadInfo(UrlParse urlParse) {
		new SoftDownFlowImp(mContext, urlParse).excute(true);
	}

	@Override
	public void refleshInfo(WebView webView) {
		UrlParse up = new UrlParse();
		// The rebuild starts from getOriginalUrl, not the current URL, and
		// UrlManager.setCommonUrlParam then adds the common fields before the reload.
		up.iniUrl(webView.getOriginalUrl());
		UrlManager.setCommonUrlParam(up);
		LogUtil.i("SoftBusiness", up.toString());
		webView.loadUrl(up.toString());
	}

}
