package com.telmemex.assistant.mobile.market.download;

import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.util.install.ToastUtil;

final class TipRotateHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        ToastUtil.showToast(DownloadMgr.appContext,
                DownloadMgr.noNetTipIds[DownloadMgr.retryCount]);
        if (DownloadMgr.retryCount < 2)
            DownloadMgr.retryCount++;
    }
}
