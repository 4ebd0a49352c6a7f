/*
 * Stand-in for the host launcher's dynamic plug-in framework (not available here).
 * Standalone, a plug-in activity is a plain Activity; its usage events go to PluginUtil as
 * android.app.PluginActivityGroup hands on its own.
 */
package com.android.dynamic.plugin;

import android.app.Activity;
import android.content.Context;

public class PluginActivity extends Activity implements IActivityPlugin {

    public void submitEvent(Context context, int eventId) {
        submitEvent(context, eventId, "");
    }

    public void submitEvent(Context context, int eventId, String para) {
        PluginUtil.invokeSubmitEvent(getParent(), eventId, para);
    }
}
