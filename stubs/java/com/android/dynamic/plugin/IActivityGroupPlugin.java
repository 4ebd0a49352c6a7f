/*
 * Stand-in for the host launcher's dynamic plug-in framework (not available here):
 * the marker an activity group implements to run as a plug-in inside the host's loader activity.
 */
package com.android.dynamic.plugin;

public interface IActivityGroupPlugin extends IActivityPlugin {
}
