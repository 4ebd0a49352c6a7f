/*
 * Handles a pick in the download size dialog: an index inside mArrayValue stores that limit as
 * GPRS_DOWNLOAD_MAXSIZE and sets NOTIFY_LARGE_WITHOUT_WIFI to true, while an index past the end
 * sets the notice to false and leaves the stored limit as it was.
 */
package com.telmemex.assistant.mobile.market.more;

import android.content.DialogInterface;

import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;

final class SizeSelectListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    SizeSelectListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // For example, with four values, which 0 to 3 each store a limit, and which 4 turns the
        // notice off.
        if (which >= settingsActivity.mArrayValue.size()) {
            PreferenceUtil.putBoolean(
                    settingsActivity.mContext, "NOTIFY_LARGE_WITHOUT_WIFI", false);
        } else {
            PreferenceUtil.putFloat(settingsActivity.mContext, "GPRS_DOWNLOAD_MAXSIZE",
                    settingsActivity.mArrayValue.get(which).floatValue());
            PreferenceUtil.putBoolean(
                    settingsActivity.mContext, "NOTIFY_LARGE_WITHOUT_WIFI", true);
        }
        // Valid for item 4 too, because mArrayShowTip holds one label more than mArrayValue.
        settingsActivity.sizeText.setText(settingsActivity.mArrayShowTip.get(which));
        dialog.dismiss();
    }
}
