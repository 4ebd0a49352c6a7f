package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;

/**
 * Settings, kept by util.android.PreferenceUtil under the same keys and defaults.
 */
public final class SystemSettings {

    public static boolean autoInstall = PreferenceUtil.DEFAULT_AUTO_INSTALL;

    public static boolean getBooleanOrDefault(Context context, String key, boolean defValue) {
        return PreferenceUtil.getBoolean(context, key, defValue);
    }
}
