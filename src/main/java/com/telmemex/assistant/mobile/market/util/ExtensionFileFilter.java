/*
 * File filter that accepts or rejects regular files by name suffix; directories are always
 * rejected.
 */
package com.telmemex.assistant.mobile.market.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 后缀名过滤器实现(用于过滤文件列表).
 */
public final class ExtensionFileFilter implements FileFilter {
	/** 接受的后缀. */
	private String[] acceptSuffixes;

	/** 阻拦的后缀. */
	private String[] excludeSuffixes;

	/**
	 * 构造方法.
	 * @param accept 接受的文件后缀
	 * @param exclude 阻拦的文件后缀
	 */
	public ExtensionFileFilter(String[] accept, String[] exclude) {
		this.acceptSuffixes = accept;
		this.excludeSuffixes = exclude;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return false;
		}
		String fileName = file.getName();
		// A non-null accept list takes priority and the exclude list is then ignored. An empty
		// accept array rejects every file, and the endsWith check is case-sensitive, so ".apk"
		// does not match "A.APK".
		if (acceptSuffixes != null) {
			for (String suffix : acceptSuffixes) {
				if (fileName.endsWith(suffix)) {
					return true;
				}
			}
			return false;
		}
		if (excludeSuffixes != null) {
			for (String suffix : excludeSuffixes) {
				if (fileName.endsWith(suffix)) {
					return false;
				}
			}
			return true;
		}
		// With both lists null, every regular file is accepted.
		return true;
	}
}
