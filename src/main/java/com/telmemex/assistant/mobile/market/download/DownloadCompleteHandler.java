/*
 * Runs on the handler's thread when a download finishes and routes the task by file type. Patch
 * downloads (".xdt" with an installed APK to patch) and NPK packages get a new state, a type-4
 * FlaggedTextEvent, and a background task (BspatchTask or NpkInstallTask). Anything else goes
 * straight to DownloadMgr.downFinish.
 */
package com.telmemex.assistant.mobile.market.download;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;

/**
 * 下载完成的HANDLER
 * bspatch升级包和NPK包交给后台任务处理，其他类型直接交给DownloadMgr处理。
 */
final class DownloadCompleteHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        // The suffix checks lower-case the path first, so ".XDT" and ".Npk" match as well. An
        // ".xdt" file with no installedApkFile is not patched and falls through to the later
        // branches.
        final DownloadTask task = (DownloadTask) msg.obj;

        //bsPatch处理及NPK处理
        if (task.path.toLowerCase().endsWith(".xdt") && task.installedApkFile != null) {
            // bspatch升级包
            task.state = DownloadTask.STATE_APK_UPGRADING;

            // The state change is announced before the background task starts, so listeners see
            // the upgrading state while the merge runs.
            task.fireStateChangeEvent();

            FlaggedTextEvent obj = new FlaggedTextEvent();
            obj.flag = true;
            EventCenter.dispatch(4, obj);
            new BspatchTask(this, task).execute(new String[0]);
        } else if (task.path.toLowerCase().endsWith(".npk")) {
            //NPK处理
            task.state = DownloadTask.STATE_NPK_CHECK;
            // Unlike the patch branch, no state-change event is fired here; NpkInstallTask fires
            // one itself only if installation fails.
            FlaggedTextEvent obj = new FlaggedTextEvent();
            obj.flag = true;
            EventCenter.dispatch(4, obj);
            Toast.makeText(DownloadMgr.mCtx, R.string.market_download_wait,Toast.LENGTH_LONG).show();
            new NpkInstallTask(this, task).execute(new String[0]);
        } else {
            //其他类型
            DownloadMgr.downFinish(task);
        }
    }
}
