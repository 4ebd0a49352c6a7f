/*
 * Installs a downloaded NPK package in the background. It renames the package to a temporary name,
 * extracts it into a per-resource temp dir, and reads npk.xml. The first item's APK is moved next
 * to the download, and each listed extra file is moved to its configured path on external storage.
 * The temp dir is then removed, and the task's path is set to the APK. Any IOException rolls the
 * file name back and marks the task FILE_ERROR. onPostExecute then signals completion or the error
 * state on the UI thread.
 */
package com.telmemex.assistant.mobile.market.download;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.business.NpkItem;
import com.telmemex.assistant.mobile.market.util.business.NpkUtil;
import com.telmemex.assistant.mobile.market.util.code.ZipManager;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * npk文件的处理
 * 1）首先解压，解压后按照npk.xml中的配置信息，将文件移到对应目录中去
 * 2）删除解压目录
 * 3）更新task中的path
 */
final class NpkInstallTask extends AsyncTask {
    final DownloadCompleteHandler handler;
    private final DownloadTask task;

    NpkInstallTask(DownloadCompleteHandler handler, DownloadTask task) {
        this.handler = handler;
        this.task = task;
    }

    private final Boolean installNpk() {
        // The extraction dir is keyed by resourceId, so each resource gets its own folder under
        // MarketConfig.tempDir.
        String tempDirPath = MarketConfig.tempDir + task.resourceId + "/";
        String tempFilePath = task.path;
        try {
            // 创建目录
            File dir = new File(tempDirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // The package is renamed to path plus ApkCleaner.tempSuffix for the duration of the
            // install. task.path is updated to match, so the catch block can tell whether a rename
            // back is needed.
            String newFileName = tempFilePath + ApkCleaner.tempSuffix;
            new File(tempFilePath).renameTo(new File(newFileName));
            task.path = newFileName;

            // 解压文件
            ZipManager.ectract(newFileName, tempDirPath, false, false);

            // A missing or empty config is treated like a corrupt package and sent to the error
            // path.
            List<NpkItem> npkConfigList = NpkUtil
                    .parseXml(tempDirPath + "npk.xml");
            if (npkConfigList == null || npkConfigList.size() == 0) {
                throw new IOException("Parse NPK Config File Error");
            }

            // Only the first config entry is used; its APK lives at itemName/apkFileName inside
            // the extraction dir.
            NpkItem apkInfo = npkConfigList.get(0);
            File tmp = new File(tempDirPath + apkInfo.itemName + "/"
                    + apkInfo.apkFileName);
            // The APK path is resolved canonically and must lie inside the extraction dir; a path
            // that leaves it is handled like a missing file.
            if (!isWithin(dir, tmp)) {
                throw new IOException("APK File not exist");
            }
            if (!tmp.exists()) {
                throw new IOException("APK File not exist");
            }

            // 移动文件到指定位置
            String newFilePath = tempFilePath.substring(0,
                    tempFilePath.lastIndexOf("."))
                    + ".apk";
            // The APK is placed at the original download path with its extension replaced:
            // "/d/game.npk" becomes "/d/game.apk".
            tmp.renameTo(new File(newFilePath));// 首先重命名解压出来的apk包
            for (String key : apkInfo.map.keySet()) {
                // Each map key is a file name inside the item folder and each value is its
                // destination. A leading "/sdcard" is rewritten to the real external storage root,
                // so "/sdcard/data/x" maps under that root.
                String path = apkInfo.map.get(key);
                if (!TextUtils.isEmpty(path) && path.startsWith("/sdcard")) {
                    path = path.replaceFirst("/sdcard", Environment.getExternalStorageDirectory()
                            .toString());
                }
                File targetDir = new File(path);
                // Destinations must resolve inside external storage and sources inside the
                // extraction dir. Either check failing aborts the whole install as a config error,
                // and files already moved stay where they are.
                if (!isWithin(Environment.getExternalStorageDirectory(), targetDir)) {
                    throw new IOException("Parse NPK Config File Error");
                }
                File sourceFile = new File(tempDirPath + apkInfo.itemName + "/" + key);
                if (!isWithin(dir, sourceFile)) {
                    throw new IOException("Parse NPK Config File Error");
                }
                DownloadMgr.cutFile(sourceFile, targetDir);
            }

            // 清理相关文件
            FileUtil.deleteDirectory(tempDirPath);
            // The package goes back to its original name, so the downloaded NPK stays at its
            // original path beside the new APK.
            new File(newFileName).renameTo(new File(tempFilePath));// 临时名称还原

            // 更新下载文件名为新文件名
            task.path = newFilePath;
            task.state = DownloadTask.STATE_FINISHED;
        } catch (IOException e) {
            // If the package is still under its temporary name, it is renamed back so the original
            // download path is valid again. The task keeps that path and ends in FILE_ERROR.
            if (!tempFilePath.equals(task.path)) {
                new File(task.path).renameTo(new File(tempFilePath));
                task.path = tempFilePath;
            }
            task.state = DownloadTask.STATE_FILE_ERROR;
            return false;
        }

        return true;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the check.
     */
    private static boolean isWithin(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        // The separator suffix stops a sibling that shares a prefix from passing: with base
        // "/a/b", "/a/b/c" is inside but "/a/bc" is not.
        return path.equals(basePath) || path.startsWith(basePath + File.separator);
    }

    @Override
    protected final Object doInBackground(Object... arg0) {
        return installNpk();
    }

    @Override
    protected final void onPostExecute(Object result) {
        FlaggedTextEvent obj = new FlaggedTextEvent();
        obj.flag = true;
        EventCenter.dispatch(4, obj);
        // installNpk always returns true or false, never null, so the cast is safe to unbox. A
        // type-4 event is dispatched in both cases; only success goes on to downFinish.
        if ((Boolean) result) {
            DownloadMgr.downFinish(task);
        } else {
            task.fireStateChangeEvent();
        }
        super.onPostExecute((Boolean) result);
    }

}
