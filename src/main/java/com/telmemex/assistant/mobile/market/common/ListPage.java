/*
 * Holds a paged list's state: load flag, current page, items and total.
 */
package com.telmemex.assistant.mobile.market.common;

import java.util.List;

/**
 * 列表页数据对象
 * 
 */
public final class ListPage {
	public boolean loaded = false;
	public int currentPage = 0;
	public List items;
	public int totalCount;
}
