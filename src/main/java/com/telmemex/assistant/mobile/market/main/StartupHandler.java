/*
 * Handles any incoming message by first checking network availability. With no network it shows a
 * toast and does nothing else. Otherwise it resets the update counter and starts two background
 * tasks.
 */
package com.telmemex.assistant.mobile.market.main;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.download.speed.SpeedUploadTask;
import com.telmemex.assistant.mobile.market.receiver.UpdateTimer;
import com.telmemex.assistant.mobile.market.util.SearchUtil;
import com.telmemex.assistant.mobile.market.util.install.InstallDeviceInfo;

final class StartupHandler extends Handler {
    final MainActivity activity;
    StartupHandler(MainActivity activity){
        this.activity = activity;
    }
    @Override
    public final void handleMessage(Message msg)
    {
        
        // Checked before any task is created, so an offline start never resets the counter or
        // begins network work.
        if(!InstallDeviceInfo.isNetworkAvailable(activity)){
            SearchUtil.showToast(activity, activity.getString(R.string.market_stop_status_net_link_error));
            return;
        }
            UpdateTimer.resetSoftUpdateNum(activity.context);
            // Both tasks start on every message, so a second message launches another pair while
            // earlier ones may still run.
            new StartupTask(this).execute();
            new SpeedUploadTask(activity.context).execute();
    }
}
