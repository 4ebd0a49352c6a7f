/*
 * Bridge object that page script reaches as "Android": it reports install state and version code
 * of packages through ResourseApplyUtil, and turns script navigation requests into Handler
 * messages so the WebView and BaseWebClient are touched on the thread that built this object, not
 * on the script's calling thread. loadUrl routes a URL through the client's
 * doShouldOverrideUrlLoading, while refresh loads it straight into the WebView.
 */
package com.telmemex.assistant.mobile.market.web;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;

public class BaseJavaScript implements JavaScriptIFC {

	static final int INTERFACE_CODE_LOAD = 0;

	static final int INTERFACE_CODE_REFLASH = 1;

	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * constructs this object; mClient and mWebView are set in the constructor before any message
	 * can be sent.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INTERFACE_CODE_LOAD:
				mClient.doShouldOverrideUrlLoading(mWebView, msg.obj.toString());
				break;
			case INTERFACE_CODE_REFLASH:
				mWebView.loadUrl(msg.obj.toString());
				break;
			}
		};

	};
	private BaseWebClient mClient;

	public BaseJavaScript(WebView webView, BaseWebClient webClient) {
		mWebView = webView;
		mClient = webClient;
	}

	static final int INVAID = -1;

	static final int STATUS_UNINSTALL = 0;
	static final int STATUS_INSTALLED = 1;
	static final int STATUS_RENEWABLE = 2;

	public void loadUrl(String url) {
		Message msg = Message.obtain();
		msg.what = INTERFACE_CODE_LOAD;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	public void refresh(String url) {
		Message msg = Message.obtain();
		msg.what = INTERFACE_CODE_REFLASH;
		msg.obj = url;
		mHandler.sendMessage(msg);
	}

	/**
	 * 
	 * 获取本地安装状态 uninstall 未安装、installed 已安装、renewable 可升级
	 * 
	 * @param packageName
	 *            应用包名
	 * @param vcode
	 *            版本号
	 * @return 安装状态
	 */
	public int getInstallStatus(String packageName, int vcode) {

		// Example: an installed versionCode of 5 gives STATUS_INSTALLED (1) for vcode 5 and
		// STATUS_RENEWABLE (2) for vcode 7; a package that is not found gives STATUS_UNINSTALL
		// (0).
		int status = STATUS_UNINSTALL;

		PackageInfo pi = ResourseApplyUtil.getPackageInfo(mWebView.getContext(), packageName);
		if (pi == null) {
			status = STATUS_UNINSTALL;
		} else {
			status = STATUS_INSTALLED;

			if (vcode > pi.versionCode) {
				status = STATUS_RENEWABLE;
			}
		}

		return status;

	}

	/**
	 * 
	 * 得到本地版本号
	 * 
	 * @param packageName
	 * @return 版本号
	 */
	public int getVersionCode(String packageName) {
		PackageInfo pi = ResourseApplyUtil.getPackageInfo(mWebView.getContext(), packageName);
		if (pi == null) {
			return -1;
		} else {
			return pi.versionCode;
		}
	}

	/**
	 * 
	 * 
	 * 判断是否安装了google play应用商店
	 * 
	 * @return 安装结果
	 */
	public boolean isInstalledGooglePlay() {
		Context mContext = mWebView.getContext();
		String googleplay_packageName = "com.android.vending";

		return ResourseApplyUtil.hasInstalled(mContext, googleplay_packageName);
	}

	protected WebView mWebView;
}
