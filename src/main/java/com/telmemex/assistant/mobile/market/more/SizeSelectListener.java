package com.telmemex.assistant.mobile.market.more;

import android.content.DialogInterface;

import com.telmemex.assistant.mobile.market.util.install.SystemSettings;

final class SizeSelectListener implements DialogInterface.OnClickListener {

    final SettingsActivity settingsActivity;

    SizeSelectListener(SettingsActivity settingsActivity) {
        this.settingsActivity = settingsActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Items 0 to 3 pick a size; item 4, one past the sizes, turns the prompt off and leaves
        // the stored size unchanged.
        if (which >= settingsActivity.sizeValues.size()) {
            SystemSettings.setBoolean(
                    settingsActivity.context, "NOTIFY_LARGE_WITHOUT_WIFI", false);
        } else {
            SystemSettings.setFloat(settingsActivity.context, "GPRS_DOWNLOAD_MAXSIZE",
                    ((Float) settingsActivity.sizeValues.get(which)).floatValue());
            SystemSettings.setBoolean(
                    settingsActivity.context, "NOTIFY_LARGE_WITHOUT_WIFI", true);
        }
        // Valid for item 4 too, because tipValues holds one label more than sizeValues.
        settingsActivity.miniSizeView.setText((String) settingsActivity.tipValues.get(which));
        dialog.dismiss();
    }
}
