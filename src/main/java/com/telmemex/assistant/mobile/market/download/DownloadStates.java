/*
 * Maps a download state code to a localized label for display, using the context's string
 * resources.
 */
package com.telmemex.assistant.mobile.market.download;

import android.content.Context;

import com.telmemex.assistant.mobile.market.R;

public final class DownloadStates {
    /**
     * Returns an empty string when context is null. Any state not listed in the switch leaves desc
     * unset and returns null, so callers must handle a null label.
     */
    public static String getStateText(Context context, int state) {
        if (context == null)
            return "";

        String desc = null;
        switch (state) {
            case DownloadTask.STATE_WAIT:
                desc = context.getString(R.string.market_state_wait);
                break;
            case DownloadTask.STATE_CONNETING:
                desc = context.getString(R.string.market_state_conneting);
                break;
            case DownloadTask.STATE_DOWNLOADING:
                desc = context.getString(R.string.market_state_downloading);
                break;
            case DownloadTask.STATE_PAUSED:
                desc = context.getString(R.string.market_state_paused);
                break;
            case DownloadTask.STATE_FINISHED:
                desc = context.getString(R.string.market_state_finished);
                break;
            case DownloadTask.STATE_NET_ERROR:
                desc = context.getString(R.string.market_state_net_error);
                break;
            case DownloadTask.STATE_FILE_ERROR:
                desc = context.getString(R.string.market_state_file_error);
                break;
            case DownloadTask.STATE_NO_SPACE_ERROR:
                desc = context.getString(R.string.market_state_no_space_error);
                break;
            case DownloadTask.STATE_APK_ERROR:
                desc = context.getString(R.string.market_state_apk_error);
                break;
        }
        return desc;
    }
}
