package com.telmemex.assistant.mobile.market.downloadaction;

import java.util.List;

/**
 * 软件分类加载回调
 */
public interface SortCallback {

    /**
     * 分类加载完毕
     * @param list <DownloadInfo> 返回null，表示加载失败，可以继续尝试
     */
    void onSortsLoaded(List list);
}
