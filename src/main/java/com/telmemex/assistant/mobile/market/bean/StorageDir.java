/*
 * Kinds of storage location. Every constant resolves to the same apps folder under
 * MarketConfig.rootDir, and ensureTmpDir prepares a "tmp/" subfolder inside it and returns its
 * path.
 */
package com.telmemex.assistant.mobile.market.bean;

import com.telmemex.assistant.mobile.market.config.MarketConfig;

import java.io.File;

public enum StorageDir {
	DIR,
	SOFT,
	STOCK,
	CONSTELLATION;

	public final String getAppsPath() {
		String result = null;
		// Both branches build the same path. For example, a rootDir of "/sdcard/m" gives
		// "/sdcard/m/apps/".
		switch (this) {
			case SOFT:
				result = new StringBuilder().append(MarketConfig.rootDir).append("/apps/").toString();
				break;
			default:
				result = new StringBuilder().append(MarketConfig.rootDir).append("/apps/").toString();
				break;
		}

		return result;
	}

	public final String ensureTmpDir() {
		String result = new StringBuilder().append(getAppsPath()).append("tmp/").toString();

		File file = new File(result);

		// A plain file in the way is deleted and replaced by a folder. mkdir creates only the last
		// level, so "apps/" must already exist, and the path is returned whether or not creation
		// worked.
		if (file.exists()) {
			if (!file.isDirectory()) {
				file.delete();
				file.mkdir();
			}
		} else {
			file.mkdir();
		}

		return result;
	}
}
