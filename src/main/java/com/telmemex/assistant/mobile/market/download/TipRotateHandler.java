package com.telmemex.assistant.mobile.market.download;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.widget.BackGroundToast;

final class TipRotateHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        BackGroundToast.getInstance(DownloadMgr.mCtx,
                DownloadMgr.resOfNonetTip[DownloadMgr.indexOfNonetTip]).show();
        if (DownloadMgr.indexOfNonetTip < 2)
            DownloadMgr.indexOfNonetTip++;
    }
}
