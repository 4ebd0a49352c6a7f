/*
 * Reacts to package install and remove broadcasts by notifying any Handler registered for that
 * package, then updating the app list, download state and cached data. On an install, if the
 * package's APK came from the auto-install list, it reports an install statistic and, when the
 * DELETE_AFTER_INSTALLED setting allows, deletes the APK and its companion .npk. Removals drop the
 * package from the app list and the no-update store. Registration goes through the static handler
 * map, which is shared by all receiver instances and keyed by package name.
 */
package com.telmemex.assistant.mobile.market.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.FlaggedTextEvent;
import com.telmemex.assistant.mobile.market.config.LinkEvent;
import com.telmemex.assistant.mobile.market.config.TextEvent;
import com.telmemex.assistant.mobile.market.download.ApkCache;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.util.FileUtil;
import com.telmemex.assistant.mobile.market.util.Logger;
import com.telmemex.assistant.mobile.market.provider.InstalledMd5Provider;
import com.telmemex.assistant.mobile.market.provider.SoftNoupdateProvider;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.install.AppListManager;
import com.telmemex.assistant.mobile.market.util.install.StatisticsReporter;
import com.telmemex.assistant.mobile.market.util.install.SystemSettings;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PackageChangeReceiver extends BroadcastReceiver {

    /**
     * Maps a package name to the Handler told about its next package change; a later put for the
     * same name replaces the earlier Handler.
     */
    private static Map handlers = new HashMap();

    public static void clearHandlers() {
        handlers.clear();
    }

    /**
     * The containsKey check is only a guard; removing an absent name leaves the map unchanged.
     */
    public static void removeHandler(String apkPkgName) {
        if (handlers.containsKey(apkPkgName))
            handlers.remove(apkPkgName);
    }

    public static void addHandler(String apkPkgName, Handler handler) {
        handlers.put(apkPkgName, handler);
    }

    /**
     * clear, registerListener and unregisterListener just delegate to clearHandlers, addHandler
     * and removeHandler.
     */
    public static void clear() {
        clearHandlers();
    }

    public static void registerListener(String apkPkgName, Handler handler) {
        addHandler(apkPkgName, handler);
    }

    public static void unregisterListener(String apkPkgName) {
        removeHandler(apkPkgName);
    }

    /**
     * Returns the text between the last "_" and the last ".", e.g. "abc_Game.apk" gives begin 4
     * and end 8, so "Game"; with no "_" it starts at 0, and with no "." or an "_" after the last
     * "." substring throws and null is returned.
     */
    private static String parseApkName(String fullName) {

        String out = null;
        int index1 = fullName.lastIndexOf(".");
        int index2 = fullName.lastIndexOf("_") + 1;
        try {
            out = fullName.substring(index2, index1);
        } catch (Exception ex) {
        }
        return out;
    }

    /**
     * Any exception, such as intent data being null, is printed by the outer catch and skips all
     * later steps for this broadcast.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            String action = intent.getAction();
            // Strips the scheme and its colon from the data URI, e.g. "package:com.example.app"
            // has scheme length 7, so substring(8) gives "com.example.app".
            String packageName = intent.getData().toString()
                    .substring(intent.getData().getScheme().length() + 1);

            // The registered Handler is messaged first, with what 0 and the action string as obj,
            // before any bookkeeping below.
            Handler h = (Handler) handlers.get(packageName);
            if (h != null) {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = action;
                h.sendMessage(msg);
            }

            // Runs for every action this receiver gets, not only installs and removals.
            InstalledAppUpdate.deleteApk(context, packageName);
            if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
                // 有新应用被安装
                AppListManager.refreshApp(packageName, context);
                DownloadMgr.finish(packageName);
                InstalledMd5Provider.getMd5(context, packageName, true);
                TextEvent ae = new TextEvent();
                ae.text = packageName;
                EventCenter.dispatch(1, ae);
                // A non-null file means this package was installed from the auto-install list; it
                // is removed from that list so a later install of the same package is not matched
                // again.
                File f = ResourseApplyUtil.getFileFromInstallList(packageName);
                // 是自动安装中
                if (f != null) {
                    ResourseApplyUtil.removeFileFromInstallList(packageName);
                    String name = parseApkName(f.getName());
                    // An empty or missing install note falls back to INSTALLED_TYPE_SYSTEM before
                    // reporting.
                    String note = ResourseApplyUtil.rootInstallCache.get(packageName);
                    if (name != null) {
                        if (TextUtils.isEmpty(note))
                            note = ResourseApplyUtil.INSTALLED_TYPE_SYSTEM;
                        // Packages found in DownloadMgr.incrInstallCache are reported as
                        // SMART_UPGRADE, all others as NORMAL_UPGRADE.
                        if (DownloadMgr.incrInstallCache.contains(packageName)) {
                            StatisticsReporter.reportStat(context, name, note,
                                    DownloadMgr.SMART_UPGRADE, "", packageName, "");
                        } else {
                            StatisticsReporter.reportStat(context, name, note,
                                    DownloadMgr.NORMAL_UPGRADE, "", packageName, "");
                        }
                    }
                    // When the setting is unset, SystemSettings.autoInstall decides whether the
                    // installed APK is deleted.
                    if (SystemSettings
                            .getBooleanOrDefault(context, "DELETE_AFTER_INSTALLED",
                                    SystemSettings.autoInstall)) {
                        f.delete();
                        ApkCache.removeApk(f);
                        String filePath = f.getPath();
                        // Swaps the extension for ".npk", e.g. "/x/a_Game.apk" becomes
                        // "/x/a_Game.npk"; that path is deleted as a file or as a directory,
                        // whichever it is.
                        String npkName = filePath.substring(0, filePath.lastIndexOf("."));
                        npkName += ".npk";
                        File nf = new File(npkName);
                        if (nf.exists()) {
                            if (nf.isFile()) {
                                FileUtil.deleteSingleFile(npkName);
                            } else {
                                FileUtil.deleteDirectory(npkName);
                            }
                        }
                        FlaggedTextEvent fe = new FlaggedTextEvent();
                        fe.text = packageName;
                        EventCenter.dispatch(4, fe);
                    }
                }

            }
            // Checked separately from PACKAGE_ADDED, so an action other than these two gets only
            // the handler message and deleteApk.
            if (intent.getAction().equals("android.intent.action.PACKAGE_REMOVED")) {
                // 有应用程序被删除
                AppListManager.removeApp(packageName, context);
                SoftNoupdateProvider.getInstancee(context).delete(packageName);
                LinkEvent ae = new LinkEvent();
                ae.url = packageName;
                EventCenter.dispatch(2, ae);
            }

            Logger.warning("PackageChangeReceiver", "*******************************");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
