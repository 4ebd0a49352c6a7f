/*
 * Holds one page of parsed list items, with a last-page flag, a page index and a record count.
 */
package com.telmemex.assistant.mobile.market.common;

import java.util.List;

/**
 * 获取列表数据的返回。
 * 参数为Bean
 * */
public class DataResult<T> {
	/** 数据列表 */
	public List<T> list;
	/** 是否为最后一页，true 表示为最后一页 */
	public boolean last = false;
	public int index;
	public int recordCount=0;

}
