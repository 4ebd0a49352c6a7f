/*
 * Back button handler: a screen opened from a notification exits through PandaSpace.activityExit
 * unless AppConfig.debugMode is set; in every other case the activity just finishes.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.config.AppConfig;

final class SoftUpgradedBackListener implements View.OnClickListener {
    final SoftUpgradedActivity activity;

    SoftUpgradedBackListener(SoftUpgradedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.fromNotify && !AppConfig.debugMode) {
            PandaSpace.activityExit(activity);
        } else {
            activity.finish();
        }
    }
}
