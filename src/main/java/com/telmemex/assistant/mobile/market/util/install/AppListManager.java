/*
 * Forwards changes to the installed-app list to SoftUtil: refreshApp updates or adds one package's
 * entry, and removeApp drops it; both take the package name first.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;

import com.telmemex.assistant.mobile.market.util.android.SoftUtil;

/**
 * Installed-app list, kept by util.android.SoftUtil.
 */
public final class AppListManager {

    public static void refreshApp(String packageName, Context context) {
        SoftUtil.updateOrAddInstallApp(packageName, context);
    }

    public static void removeApp(String packageName, Context context) {
        SoftUtil.removeInstallApp(packageName, context);
    }
}
