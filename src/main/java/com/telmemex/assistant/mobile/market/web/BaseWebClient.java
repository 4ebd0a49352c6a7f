/*
 * WebView client that shows the shared WaitingView while a page loads, holds back network images
 * until the load finishes, and ends any pull-to-refresh when a page finishes or fails. Navigations
 * the page starts are not loaded in place: URLs containing "act=103" switch to the bundled error
 * page, and the rest go to CommonSkipPageBO. On a load error it shows the error page with an
 * "error" script object that can reload the failed URL.
 */
package com.telmemex.assistant.mobile.market.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmemex.assistant.mobile.market.common.CommonSkipPageBO;
import com.telmemex.assistant.mobile.market.widget.WaitingView;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshWebView;

public class BaseWebClient extends WebViewClient {
	static final boolean DEBUG = false;
	protected Context mContext;
	private boolean mIsShowProgress = true;
	private PullToRefreshWebView mP2RWebView;
	public BaseWebClient(Context context) {
		mContext = context;
	}
	
	public BaseWebClient(Context context,PullToRefreshWebView p2rWebView) {
		mContext = context;
		mP2RWebView = p2rWebView;
	}
	
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Skipped while a pull-to-refresh is running, so no dialog is opened on top of the
		// pull-to-refresh indicator.
		if(enableProgtressBar(view)) WaitingView.showProgress(mContext);
		
		view.getSettings().setBlockNetworkImage(true);
		// The user agent is replaced outright, not extended, and is set again at the start of each
		// page.
		view.getSettings().setUserAgentString("com.telmemex.assistant.mobile.market");
	}
	
	private Handler mHandler;
	public void setHandler(Handler handler){
		mHandler = handler;
	}

	public void onPageFinished(WebView view, String url) {
		// Called even when onPageStarted skipped the dialog; hideProgress only dismisses a dialog
		// that is showing.
		if(mIsShowProgress) WaitingView.cancelProgress();
		
		if (mP2RWebView != null) {
			mP2RWebView.onRefreshComplete();
		}
		
		view.getSettings().setBlockNetworkImage(false);
		
	}

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if(url.contains("act=103")){
			view.loadUrl("file:///android_asset/error.html");
			return true;
		}
		return doShouldOverrideUrlLoading(view, url);
	}
	
	/**
	 * Returning true tells the WebView not to load the URL itself; subclasses may override this to
	 * route URLs differently.
	 */
	protected boolean doShouldOverrideUrlLoading(WebView view, String url) {
		new CommonSkipPageBO(mContext).startSkipByAct(url, -1);
		return true;
	}
	
	protected boolean enableProgtressBar(WebView view){
		boolean ret = false;
		if(mIsShowProgress && !(mP2RWebView != null && mP2RWebView.isRefreshing())){
			ret = true;
		}
		return ret;
	}

	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		view.loadUrl("file:///android_asset/error.html");
		view.addJavascriptInterface(
				new CommonErrorJavaScriptIFC(view, failingUrl),
				"error");

		if (mP2RWebView != null) {
			mP2RWebView.onRefreshComplete();
		}
	}

	public void setShowProgress(boolean isShowProgress){
		this.mIsShowProgress = isShowProgress;
	}
	
	public void setPullToRefreshWebView(PullToRefreshWebView p2rWebView) {
		this.mP2RWebView = p2rWebView;
	}
}
