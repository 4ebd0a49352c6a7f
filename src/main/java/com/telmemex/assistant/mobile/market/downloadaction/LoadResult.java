/*
 * Holds one page result: the parsed list, a single DownloadInfo, the owning loader, and a
 * last-page flag that DataLoadTask reads.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import com.telmemex.assistant.mobile.market.bean.DownloadInfo;

import java.util.List;

/**
 * Item实体类
 */
public final class LoadResult {

	final UpdatePageLoader owner;
	public LoadResult(final UpdatePageLoader owner) {
		this.owner = owner;
	}

	public List list;  // 软件信息
	public DownloadInfo soft;
	boolean atLastPage;

}
