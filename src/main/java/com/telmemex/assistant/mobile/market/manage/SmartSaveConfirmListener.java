/*
 * Confirms smart saving: dismisses the dialog, runs performSmartSave and, when the activity's
 * savingBytes was non-zero, shows a toast with the amount formatted as a file size.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.content.DialogInterface;
import android.text.format.Formatter;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.install.ToastUtil;

final class SmartSaveConfirmListener implements DialogInterface.OnClickListener {
    final SoftUpgradedActivity activity;

    SmartSaveConfirmListener(SoftUpgradedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Read before performSmartSave runs, so the toast uses the value from before the save.
        long size = activity.savingBytes;
        dialog.dismiss();
        SoftUpgradedActivity.performSmartSave(activity);
        if (size != 0) {
            ToastUtil.showToast(activity, activity.getString(R.string.market_smart_save_size, Formatter.formatFileSize(activity, size)));
        }
    }
}
