/*
 * Single-method contract that takes a boolean flag and returns a DownloadTask.
 */
package com.telmemex.assistant.mobile.market.download;

public interface IDownFlow {
	public DownloadTask excute(boolean step);
}
