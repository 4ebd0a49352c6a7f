/*
 * Plain record of a file's path, name and size as a long, with public fields the caller fills in.
 */
package com.telmemex.assistant.mobile.market.bean;

public final class FileEntry {
	public String path;
	public String name;
	public long size;

	public FileEntry() { // no-arg
	}
}
