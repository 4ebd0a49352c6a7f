/*
 * Orders files newest first by last-modified time, with equal times comparing as 0; a missing file
 * reports time 0 and so sorts last.
 */
package com.telmemex.assistant.mobile.market.util.comparable;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

/**
 * 文件的时间排序（越新的越靠近原点）
 */
public class TimeComparable implements Comparator<File> {

	@Override
	public int compare(File object1, File object2) {
		Date date1 = new Date(object1.lastModified());
		Date date2 = new Date(object2.lastModified());
		if (date1.after(date2)) { // 如果date1的时间较新，返回较小值
			return -1;
		} else if (date1.before(date2)) { // 如果date1的时间较旧，返回较大值
			return 1;
		} else { // 相等为0
			return 0;
		}
	}
}
