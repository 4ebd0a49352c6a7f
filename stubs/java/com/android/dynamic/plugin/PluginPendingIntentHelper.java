/*
 * Stand-in for the host launcher's dynamic plug-in framework (not available here).
 * Standalone, a plug-in's pending intent is the platform's own.
 */
package com.android.dynamic.plugin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PluginPendingIntentHelper {
    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }
}
