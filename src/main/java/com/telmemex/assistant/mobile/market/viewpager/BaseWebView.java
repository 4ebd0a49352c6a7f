/*
 * Builds a web page view from a layout, points its pull-to-refresh WebView at a given URL and
 * routes page events through the supplied client. All setup runs inside the constructor, so by the
 * time getView can be called the page is already loading.
 */
package com.telmemex.assistant.mobile.market.viewpager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.TheUtility;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.web.BaseWebClient;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshWebView;

public class BaseWebView {
	protected Context mContext = null;
	protected LayoutInflater inflater = null;
	protected TextView backView = null;
	protected TextView titleView = null;
	protected FrameLayout wrapView = null;
	protected WebView webView = null;
	protected BaseWebClient client = null;
	private String jsMessage = "";
	private View mView;
	private String Url;
	public BaseWebView(Context ctx, String mUrl, BaseWebClient mClient) {
		mContext = ctx;
		client = mClient;
		Url = mUrl;
		// The inflater has to be set before init, which inflates the layout with it.
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	private void init() {
		mView = inflater.inflate(R.layout.market_base_webview, null);
		PullToRefreshWebView pullToRefreshWebView = (PullToRefreshWebView) mView.findViewById(R.id.market_webview);
		pullToRefreshWebView.setOverBackGround();
		webView = pullToRefreshWebView.getRefreshableView();
		// The client gets the refresh wrapper before it is set as the WebViewClient, so it can
		// already reach it when the first load starts.
		client.setPullToRefreshWebView(pullToRefreshWebView);
		WebSettings centerSetting = webView.getSettings();
		centerSetting.setJavaScriptEnabled(true);
		// Every load goes to the network and ignores cached
		// copies.
		centerSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
		centerSetting.setSaveFormData(true);
		centerSetting.setSavePassword(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(client);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				try {
					result.confirm();
					TheUtility.showDownloadTip(mContext, message);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
		webView.requestFocus();
		// The raw URL goes through UrlParse, and the loaded address is its string form, not the
		// original text.
		UrlParse parse = new UrlParse(Url);
		webView.loadUrl(parse.toString());
	}

	public View getView() {
		return mView;
	}

}
