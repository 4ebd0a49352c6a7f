/*
 * Holds the soft-update check intervals and records when installed third-party apps were last
 * checked. The short interval defaults to four times MarketConfig.msPerHour and may be replaced
 * once, at class load, by a client config value given in hours.
 */
package com.telmemex.assistant.mobile.market.receiver;

import android.content.Context;

import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.downloadaction.ActConfig;
import com.telmemex.assistant.mobile.market.util.StringUtils;
import com.telmemex.assistant.mobile.market.util.install.SystemSettings;

public final class UpdateTimer {

    static long shortInterval = MarketConfig.msPerHour * 4L;

    /**
     * Defaults to 24 times MarketConfig.msPerHour; unlike shortInterval, the static block never
     * overrides it.
     */
    static long longInterval = MarketConfig.msPerHour * 24L;

    static {
        // The config value is a float number of hours, e.g. "2.5" gives 2.5 × msPerHour; an empty
        // value keeps the default, and an unparsable one is printed and also keeps it.
        String clientConfigInterval = ActConfig.getClientConfig(1);
        try {
            if (!StringUtils.isEmpty(clientConfigInterval))
                shortInterval = (long) (Float.valueOf(clientConfigInterval) * MarketConfig.msPerHour);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void resetSoftUpdateNum(Context context) {
        UpdateManager.resetUpdateNum(context);
    }

    /** 记录当前升级时间.已安装软件升级后检测. */
    public static void markThirdAppsUpdated(Context context) {
        // The time is stored before the update check runs.
        SystemSettings.setLong(context, "third_apps_upate_interal_key", System.currentTimeMillis());
        UpdateManager.updateRightnowSync(context);
    }
}
