package com.telmemex.assistant.mobile.market.download;

import android.content.Context;

import com.telmemex.assistant.mobile.market.R;

public final class DownloadStates {
    public static String getStateText(Context context, int state) {
        if (context == null)
            return "";

        String desc = null;
        switch (state) {
            case 0:
                desc = context.getString(R.string.market_state_wait);
                break;
            case 1:
                desc = context.getString(R.string.market_state_conneting);
                break;
            case 2:
                desc = context.getString(R.string.market_state_downloading);
                break;
            case 3:
                desc = context.getString(R.string.market_state_paused);
                break;
            case 4:
                desc = context.getString(R.string.market_state_finished);
                break;
            case 5:
                desc = context.getString(R.string.market_state_net_error);
                break;
            case 6:
                desc = context.getString(R.string.market_state_file_error);
                break;
            case 7:
                desc = context.getString(R.string.market_state_no_space_error);
                break;
            case 8:
                desc = context.getString(R.string.market_state_apk_error);
                break;
        }
        return desc;
    }
}
