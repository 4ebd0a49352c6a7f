package com.telmemex.assistant.mobile.market.more;

import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.util.install.RootException;
import com.telmemex.assistant.mobile.market.util.install.RootInstaller;
import com.telmemex.assistant.mobile.market.util.install.SystemSettings;
import com.telmemex.assistant.mobile.market.util.install.ToastUtil;

/**
 * Tries to install su in the background after silent install is turned on without root power.
 * Parameters passed to execute are ignored.
 */
final class RootCheckTask extends AsyncTask {

    final SettingsActivity settingsActivity;

    RootCheckTask(SettingsActivity settingsActivity) {
        super();
        this.settingsActivity = settingsActivity;
    }

    public final Boolean doInBackground(Object[] as) {
        return checkRoot();
    }

    private Boolean checkRoot() {
        try {
            RootInstaller.installSu(settingsActivity);
            return true;
        } catch (RootException ee) {
            return false;
        }
    }
    

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean success = (Boolean) obj;
        if (success) {
            SystemSettings.setBoolean(settingsActivity.context, "SLIENT_INSTALL", true);
        } else {
            ToastUtil.showToast(settingsActivity.context, R.string.market_install_with_root);
            // Unchecking re-enters onCheckedChanged with false, which stores SLIENT_INSTALL as
            // false.
            settingsActivity.silentInstallBox.setChecked(false);
        }
        super.onPostExecute(success);
    }

};
