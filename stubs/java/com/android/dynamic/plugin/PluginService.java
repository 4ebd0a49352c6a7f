/*
 * Stand-in for the host launcher's dynamic plug-in framework (not available here).
 * Standalone, the plug-in service is a plain Service.
 */
package com.android.dynamic.plugin;

import android.app.Service;

public abstract class PluginService extends Service {
}
