/*
 * Click handler that builds and shows a confirmation dialog for the APK clean; only the positive
 * button leads to work, through ConfirmCleanListener starting an ApkCleanThread.
 */
package com.telmemex.assistant.mobile.market.more;

import android.view.View;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.AlertDialogBuilder;

final class CleanClickListener implements View.OnClickListener {

    final SettingsActivity settingsActivity;

    CleanClickListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public final void onClick(View v) {
        AlertDialogBuilder alert = new AlertDialogBuilder(settingsActivity.mContext);
        // Both button listeners receive this instance, which carries the SettingsActivity that the
        // clean thread later reaches through cleanListener.
        alert.setMessage(R.string.market_setting_apk_clean_label)
                .setTitle(R.string.market_setting_apk_clean_tip)
                .setPositiveButton(
                        R.string.market_common_confirm, new ConfirmCleanListener(this))
                .setNegativeButton(
                        R.string.market_common_cancel, new CancelCleanListener(this));
        alert.create().show();
    }

}
