/*
 * Stand-in for the host launcher's dynamic plug-in framework (not available here).
 * The host collects the plug-in's usage events through invokeSubmitEvent. With no host this
 * stand-in writes each event to the log under the tag "PluginUtil", where a test can read it.
 */
package com.android.dynamic.plugin;

import android.app.Activity;
import android.util.Log;

public class PluginUtil {
    public static final String TAG = "PluginUtil";

    public static void invokeSubmitEvent(Activity loader, int eventId, String para) {
        Log.i(TAG, "submitEvent " + eventId + (para == null || para.length() == 0 ? "" : " " + para)
                + (loader == null ? "" : " via " + loader.getClass().getName()));
    }
}
