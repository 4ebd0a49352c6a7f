/*
 * Handles the bulk action button on the upgrade screen. Without a network it only shows a toast.
 * Otherwise it downloads all updates until allDownloaded reports true, after which the same button
 * installs them all, so the network check also blocks installing.
 */
package com.telmemex.assistant.mobile.market.manage;

import android.view.View;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.install.DeviceInfo;
import com.telmemex.assistant.mobile.market.util.install.ToastUtil;

final class SoftUpgradedActionListener implements View.OnClickListener {
    final SoftUpgradedActivity activity;

    SoftUpgradedActionListener(SoftUpgradedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!DeviceInfo.isNetworkAvailable(activity)) {
            ToastUtil.showToast(activity, activity.getString(R.string.market_download_nonet_2));
        } else if (!activity.allDownloaded()) {
            SoftUpgradedActivity.downloadAll(activity);
        } else {
            SoftUpgradedActivity.installAll(activity);
        }
    }
}
