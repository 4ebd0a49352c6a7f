package com.telmemex.assistant.mobile.market.downloadaction;

import java.util.List;

/**
 * 广告加载回调
 */
public interface AdCallback {

    /**
     * 广告加载完毕
     * @param list <AppIcon> 返回null，表示加载失败，可以继续尝试
     */
    void onAdsLoaded(List list);
}
