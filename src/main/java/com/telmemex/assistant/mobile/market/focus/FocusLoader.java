/*
 * Deferred task that, when run, has FocusActivity load package information first and then its
 * update cache.
 */
package com.telmemex.assistant.mobile.market.focus;

/**
 * 首页延迟加载数据
 */
final class FocusLoader implements Runnable {
    /** Activity **/
    final FocusActivity activity;

    /** 构造方法 **/
    FocusLoader(final FocusActivity host) {
        activity = host;
    }

    @Override
    public final void run() {
        activity.loadPackageInfo();
        activity.loadUpdateCache();
    }
}
