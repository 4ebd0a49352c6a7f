/*
 * Orders files with directories ahead of plain files, and orders two entries of the same kind by
 * name under Chinese-locale collation.
 */
package com.telmemex.assistant.mobile.market.util.comparable;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * 中文文件比较器
 */

public class ChineseComparable implements Comparator<File> {

	@Override
	public int compare(File object1, File object2) {
		if (object1.isDirectory() && object2.isFile()) {
			return -1;
		} else if (object1.isFile() && object2.isDirectory()) {
			return 1;
		} else { // 同为文件或同为文件夹
			// Also reached when either entry is neither a file nor a directory, such as a path
			// that no longer exists; a new collator is fetched on every call.
			Comparator<Object> cmp = Collator.getInstance(Locale.CHINESE);
			return cmp.compare(object1.getName(), object2.getName());
		}
	}
}
