/*
 * Reads the icon of an apk file that need not be installed, using ArchiveInfoProvider's package
 * info; any exception yields null.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.telmemex.assistant.mobile.market.db.ArchiveInfoProvider;

/**
 * 图标工具
 */
public final class IconUtil {
	/** @return 安装包的图标, or null when the file is no readable apk */
	public static Drawable getAppIcon(Context context, String apkPath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = ArchiveInfoProvider.getArchiveInfo(context, apkPath);
			if (info == null || info.applicationInfo == null)
				return null;
			ApplicationInfo appInfo = info.applicationInfo;
			// Pointing both paths at the file lets loadIcon find the icon inside the apk itself.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			return appInfo.loadIcon(pm);
		} catch (Exception e) {
			return null;
		}
	}
}
