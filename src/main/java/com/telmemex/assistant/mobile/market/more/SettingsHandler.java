/*
 * Created on the activity's thread, so it takes that thread's looper, and turns the numeric
 * messages from the clean threads into user feedback: 0 and 1 bracket the APK clean from
 * ApkCleanThread, while 2, 3 and 4 mark the start, success and failure of the cache clean from
 * CacheCleanThread.
 */
package com.telmemex.assistant.mobile.market.more;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.config.DeviceInfo;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;

final class SettingsHandler extends Handler {

    final SettingsActivity activity;

    SettingsHandler(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            TipUtil.showTip(
                    activity.mContext, R.string.market_setting_apk_clean_begin);
            break;
        case 1:
            TipUtil.showTip(activity.mContext, R.string.market_setting_apk_clean_done);
            // After the APK clean, event 4 is dispatched with flag true for whatever is registered
            // with EventCenter.
            FlaggedTextEvent event = new FlaggedTextEvent();
            event.flag = true;
            EventCenter.dispatch(4, event);
            break;
        case 2:
            TipUtil.showTip(
                    activity.mContext, R.string.market_setting_cacheclean_begin);
            // DeviceInfo.isFirstRun is true only while the cache is being deleted, and the button
            // stays disabled so a second clean cannot start meanwhile.
            DeviceInfo.isFirstRun = true;
            activity.btnCleanCache.setEnabled(false);
            break;
        case 3:
            TipUtil.showTip(
                    activity.mContext, R.string.market_setting_cacheclean_succ);
            DeviceInfo.isFirstRun = false;
            activity.btnCleanCache.setEnabled(true);
            break;
        case 4:
            TipUtil.showTip(
                    activity.mContext, R.string.market_setting_cacheclean_fail);
            DeviceInfo.isFirstRun = false;
            activity.btnCleanCache.setEnabled(true);
            break;
        default:
            break;
        }
        super.handleMessage(msg);
    }

}
