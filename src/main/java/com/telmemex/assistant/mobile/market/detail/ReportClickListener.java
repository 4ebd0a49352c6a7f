/*
 * Opens a report dialog for the current app when the report link is tapped. A web page is loaded
 * into a WebView inside the dialog's custom view. Its address is the market base URL, followed by
 * the app's resId and the shared request parameters. A ReportJsInterface exposed to that page lets
 * the page close the dialog.
 */
package com.telmemex.assistant.mobile.market.detail;

import android.view.View;
import android.webkit.WebView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.AlertDialogBuilder;
import com.telmemex.assistant.mobile.market.activity.customdialog.CustomAlertDialog;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.downloadaction.RequestUrls;
import com.telmemex.assistant.mobile.market.util.http.UrlBuilder;
import com.telmemex.assistant.mobile.market.web.RefreshWebViewClient;

final class ReportClickListener implements View.OnClickListener {
	final SoftInfoView outer;

	ReportClickListener(SoftInfoView softInfoView) {
		outer = softInfoView;
	}

	@Override
	public final void onClick(View view) {
		View contentView = View.inflate(outer.activity, R.layout.market_detail_report, null);
		WebView webView = (WebView) contentView.findViewById(R.id.market_webview);
		String url = new StringBuilder(String.valueOf(MarketConfig.bbxUrl)).append(
				"/soft/phone/Report.aspx?act=265").toString();
		UrlBuilder urlBuilder = new UrlBuilder(url);
		urlBuilder.addParam("resid", new StringBuilder(String.valueOf(outer.softInfo.resId)).toString());
		RequestUrls.addCommonParams(urlBuilder);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new RefreshWebViewClient(outer.activity));
		webView.loadUrl(urlBuilder.toString());
		// The dialog is built before the JavaScript bridge is registered, because
		// ReportJsInterface needs this dialog instance in order to dismiss it.
		CustomAlertDialog dialog = new AlertDialogBuilder(outer.activity)
				.setMessage(R.string.market_detail_report).setView(contentView)
				.create();
		// The report page reaches the bridge object through the global name Android.
		webView.addJavascriptInterface(new ReportJsInterface(this, dialog), "Android");
		dialog.show();
	}
}
