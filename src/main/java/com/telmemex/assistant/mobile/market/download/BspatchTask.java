/*
 * Turns a downloaded binary patch into a full APK off the UI thread. doInBackground records the
 * patch's MD5, merges the patch with the installed APK into a new file, deletes the patch, and
 * points the task at the result. onPostExecute then hands the finished task to
 * DownloadMgr.downFinish on the UI thread.
 */
package com.telmemex.assistant.mobile.market.download;

import android.os.AsyncTask;

import com.telmemex.assistant.mobile.market.util.BspatchUtil;
import com.telmemex.assistant.mobile.market.util.FileUtil;

import java.io.File;

/**
 * 用bspatch升级包与已安装的apk合并生成新的apk
 */
final class BspatchTask extends AsyncTask {
    private final DownloadTask task;
    final DownloadCompleteHandler handler;

    BspatchTask(DownloadCompleteHandler handler, DownloadTask task) {
        this.handler = handler;
        this.task = task;
    }

    private String applyPatch() {
        // The MD5 is taken from the downloaded patch itself, before it is applied and deleted, so
        // incFileMd5 describes the incremental file rather than the merged APK.
        task.incFileMd5 = FileUtil.getFileMd5(task.path);
        String newFile = null;
        synchronized (DownloadMgr.list) {
            // 生成新文件
            newFile = task.path.substring(0, task.path.lastIndexOf(".")) + ".apk";
            BspatchUtil.applyPatch(DownloadMgr.mCtx, task.installedApkFile, newFile, task.path);
            File file = new File(task.path);
            file.delete();// 删除下载的升级包
            task.path = newFile;
            task.state = DownloadTask.STATE_FINISHED;
        }
        return null;
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        return applyPatch();
    }

    @Override
    protected final void onPostExecute(Object result) {
        DownloadMgr.downFinish(task);
        super.onPostExecute((String) result);
    }
}
