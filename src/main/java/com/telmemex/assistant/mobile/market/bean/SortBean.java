/*
 * A plain holder for one category or topic entry: each field has a getter and a setter with no
 * checks. Values stay at 0 or null until set, and SortListLoader fills only name, icon and
 * summary.
 */
package com.telmemex.assistant.mobile.market.bean;

/**
 * 分类/专题项
 */
public class SortBean {
	private int id;
	private String name;
	private String icon;
	private int count;
	private String url;
	private String summary;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
