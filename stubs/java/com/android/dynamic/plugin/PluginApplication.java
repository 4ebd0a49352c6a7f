/*
 * Stand-in for the host launcher's dynamic plug-in framework (not available here).
 * Standalone, the plug-in application is a plain Application.
 */
package com.android.dynamic.plugin;

import android.app.Application;

public class PluginApplication extends Application {
}
