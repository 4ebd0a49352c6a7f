/*
 * Reports a finished install by URL-encoding its details into a form query and posting it to the
 * statistics address on a new background thread, so the caller never waits and a failed post is
 * only logged.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;

import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.util.LogUtil;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import java.net.URLEncoder;

/**
 * 安装完成上报（后台线程，失败忽略）, to the same statistics address as util.android.PdStatisticsUtil.
 */
public final class StatisticsReporter {
    static final String TAG = "StatisticsReporter";

    /**
     * status: DownloadMgr.STATUS_TRUE when the install came from an incremental update, else STATUS_FALSE.
     */
    public static void reportStat(final Context ctx, String apkName, String note, String status, String resId,
            String packageName, String versionName) {
        // Every free-text value goes through encode, but status is appended as given, without
        // encoding.
        final String args = "type=installed&name=" + encode(apkName) + "&note=" + encode(note) + "&upgradeType="
                + status + "&resId=" + encode(resId) + "&identifier=" + encode(packageName) + "&versionName="
                + encode(versionName);
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONUtil.post(ctx, UrlManager.getStatisticsUrl(), args);
                } catch (Exception e) {
                    LogUtil.d(TAG, "post fail: " + e);
                }
            }
        }.start();
    }

    /**
     * Null becomes an empty value, and if encoding throws, the value is sent empty so the report
     * still goes out.
     */
    static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
