/*
 * Names list item kinds and maps each to a folder under SystemConst.BASE_DIR; every kind gets the
 * same apps folder, and getTmpDir ensures its tmp subfolder exists.
 */
package com.telmemex.assistant.mobile.market.bean;

import com.telmemex.assistant.mobile.market.data.SystemConst;

import java.io.File;

/**
 *
 * 相关list的项的类别
 *
 */

public enum ItemType {
	DIR, SOFT, STOCK, CONSTELLATION;// 其他的信息，也可以使用这个类别来说明
	/**
	 * 根据类别取得地址
	 */
	public String getFileDirPath() {
		String path = null;
		switch (this) {
		case SOFT:
			path = SystemConst.BASE_DIR + "/apps/";
			break;
		default:
			path = SystemConst.BASE_DIR + "/apps/";
			break;
		}

		return path;
	}

	public String getTmpDir() {
		String path = getFileDirPath() + "tmp/";

		File file = new File(path);
		// A plain file at that path is deleted and replaced by a directory.
		if (file.exists()) {
			if (!file.isDirectory()) {
				file.delete();
				file.mkdir();
			}
		} else {
			file.mkdir();
		}
		return path;
	}
}
