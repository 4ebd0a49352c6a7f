package com.telmemex.assistant.mobile.market.downloadaction;

/**
 * 数据加载回调
 */
public interface DataLoadCallback {

    /**
     * 数据加载完毕...
     * @param result 数据
     * @param atLast 是否已经到最后一页
     */
    void onDataLoaded(LoadResult result,boolean atLast);
}
