/*
 * Plain holder for one download: URL, local path, hash, display name, size as an int and progress.
 * The setters do no checks, so objects start with null strings and zero numbers until set.
 */
package com.telmemex.assistant.mobile.market.bean;

public final class DownloadInfo {
	private String url;
	private String path;
	private String hash;
	private String name;
	private int size;
	private int progress;
	
	public final int getProgress() {
		return progress;
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final void setName(String name){
		this.name = name;
	}
	
	public final String getName(){
		return this.name;
	}
	
	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setSize(int size) {
		this.size = size;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final String getPath() {
		return this.path;
	}

	public final void setHash(String hash) {
		this.hash = hash;
	}

	public final String getHash() {
		return this.hash;
	}

	public final int getSize() {
		return this.size;
	}
}
