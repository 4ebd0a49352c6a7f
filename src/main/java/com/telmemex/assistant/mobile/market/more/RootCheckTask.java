/*
 * Task that calls RootUtil.moveSuFile off the UI thread and maps the outcome to a Boolean, then on
 * the UI thread either stores SLIENT_INSTALL as true or shows a tip and unchecks the
 * silent-install checkbox.
 */
package com.telmemex.assistant.mobile.market.more;

import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.RootUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;

final class RootCheckTask extends AsyncTask {

    final SettingsActivity settingsActivity;

    RootCheckTask(SettingsActivity settingsActivity) {
        super();
        this.settingsActivity = settingsActivity;
    }

    public final Boolean doInBackground(Object[] as) {
        return checkRoot();
    }

    /**
     * Only RootUtil.RootException becomes false; any other exception is not caught here.
     */
    private Boolean checkRoot() {
        try {
            RootUtil.moveSuFile(settingsActivity);
            return true;
        } catch (RootUtil.RootException ee) {
            return false;
        }
    }
    

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean success = (Boolean) obj;
        if (success) {
            PreferenceUtil.putBoolean(settingsActivity.mContext, "SLIENT_INSTALL", true);
        } else {
            TipUtil.showTip(settingsActivity.mContext, R.string.market_install_with_root);
            // Unchecking the box keeps the visible setting in line with the preference, which is
            // not written on failure.
            settingsActivity.slientInstallCheckBox.setChecked(false);
        }
        super.onPostExecute(success);
    }

};
