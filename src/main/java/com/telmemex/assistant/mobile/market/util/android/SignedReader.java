/*
 * Compares the signing certificates of an installed package with those of an APK file through the
 * PackageManager, and answers false when either side cannot be read.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;

/**
 * 安装包签名读取：已安装应用与安装包的签名比较
 */
public class SignedReader {

	/**
	 * @return 已安装的 packageName 与 apkPath 的签名一致时为 true
	 */
	public boolean compareSigned(Context context, String packageName, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the certificate arrays element by element, in order; an
			// unreadable archive gives null, so the result is false.
			return archive != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
