/*
 * Click handler that does nothing; setting it makes a view clickable, so the view absorbs taps
 * without acting on them.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

final class SoftUpgradedEmptyListener implements View.OnClickListener {
    final SoftUpgradedActivity activity;

    SoftUpgradedEmptyListener(SoftUpgradedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // just consume clicks
    }
}
