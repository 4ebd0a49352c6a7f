/*
 * Shows a web page passed in the Intent extras inside a pull-to-refresh WebView. The title comes
 * from the URL's "title" parameter, and a non-empty TITLE extra also goes to the top title view.
 * onCreate wires a BaseWebClient and registers a BaseJavaScript bridge as "Android" before loading
 * the URL. The back key first dismisses the wait dialog, then steps back through WebView history,
 * then leaves through onBack.
 */
package com.telmemex.assistant.mobile.market.web;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.common.ActionBar;
import com.telmemex.assistant.mobile.market.main.MainActivity;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.widget.WaitingView;
import com.telmemex.assistant.mobile.market.widget.pulltorefresh.PullToRefreshWebView;

import java.net.URLDecoder;

public class WebViewActivity extends NdAnalyticsActivity {

	String mUrl;
	private TextView mTopTitle;
	private String mTitle;
	protected Context mContext;
	WebView mWebView;
	private WebViewClient mClient;
	private int mType;
	/**
	 * Reloads the original URL with its act and sact query values removed; BaseWebClient receives
	 * this handler through setHandler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			UrlParse urlParse = new UrlParse(mUrl);
			urlParse.optRemoveValue("act");
			urlParse.optRemoveValue("sact");
			mWebView.loadUrl(urlParse.toString());

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_main_common_titleweb);

		mContext = this;

		mUrl = this.getIntent().getExtras().getString("URL");
		mType = this.getIntent().getExtras().getInt("TYPE");
		mTitle = this.getIntent().getExtras().getString("TITLE");

		UrlParse urlParse = new UrlParse();
		urlParse.iniUrl(mUrl);

		// The title query value is URL-decoded for the action bar; a missing value gives an empty
		// title.
		String title = urlParse.getValue("title");

		if (title == null)
			title = "";
		else
			title = URLDecoder.decode(title);

		ActionBar.initTitle(this, title, new ActionBar.OnBackListener() {
			@Override
			public void onBackFinish() {
				onBack();
			}
		});

		mTopTitle = (TextView) findViewById(R.id.market_top_title);
		
		if(!TextUtils.isEmpty(mTitle)){
			mTopTitle.setText(mTitle);
		}

		PullToRefreshWebView webView = (PullToRefreshWebView) findViewById(R.id.market_webview);
		webView.setOverBackGround();
		mWebView = webView.getRefreshableView();
		WebSettings centerSetting = mWebView.getSettings();
		centerSetting.setSavePassword(false); // 去除密码记住
		centerSetting.setJavaScriptEnabled(true);
		// 去除表单自动缓存
		switch (mType) {
		default:
			centerSetting.setSaveFormData(false);
			mWebView.setWebChromeClient(new TitleChromeClient(mContext, mTopTitle));
			break;
		}

		 mClient = WebClientFactory.getWebClientByType(mContext, mType);
		// getWebClientByType returns a BaseWebClient for every type, so the handler,
		// pull-to-refresh view and script bridge are always wired here.
		if(mClient instanceof BaseWebClient ){
			BaseWebClient bc = (BaseWebClient)mClient;
			bc.setHandler(mHandler);
			bc.setPullToRefreshWebView(webView);
			BaseJavaScript script = JavaScriptFactory.getJavaScriptIFC(mType,mWebView, bc);
			mWebView.addJavascriptInterface(script, JavaScriptIFC.JS_INTERFACE_OBJECT);
		}
		mWebView.setWebViewClient(mClient);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// 如果不設置WebViewClient，請求會跳轉系統瀏覽器
		mWebView.requestFocus();
		mWebView.loadUrl(urlParse.toString());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean back = false;

		// While the wait dialog is showing, a back press only closes it; the next back press
		// navigates.
		if (keyCode == KeyEvent.KEYCODE_BACK && WaitingView.isShow()) {
			WaitingView.cancelProgress();
			back = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the bundled error page, back leaves the screen instead of stepping through
			// history.
			if (mWebView.canGoBack() && !mWebView.getUrl().equals("file:///android_asset/error.html"))
				mWebView.goBack(); // goBack()表示返回WebView的上一頁面
			else {
				this.onBack();
			}
			back = true;
		}
		// Only the back key is consumed; any other key returns false without calling the
		// superclass.
		return back;
	}

	protected void onBack() {

		
		// getParent is non-null only when this activity is embedded in another; a MainActivity
		// parent handles the back itself, keyed by the URL's hash, and otherwise this activity
		// finishes.
		Activity topActivity = getParent();
		
		if(topActivity instanceof MainActivity ){
			MainActivity mainActivity = (MainActivity) topActivity;
			mainActivity.back(9999, mUrl.hashCode(), true);
		}else this.finish();
	}

}
