/*
 * Drives the market's install and uninstall flows and posts the install-finished notification.
 * installApkFile reads the archive's PackageInfo and runs checkSignature for a package that is
 * already installed. A signature match, or a package not yet installed, goes to
 * installApkForPackage, which records the file in pendingFiles. It then opens the system
 * installer, starts a silent install or posts a PendingCheckTask, depending on root and two stored
 * settings. startSilentInstall queues each package once in pendingInstalls and posts an
 * InstallWaitTask, and runSilentInstall hands the file to a SilentInstallTask, with all state
 * static and shared by every caller.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dynamic.plugin.PluginPendingIntentHelper;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.CustomDialogBuilder;
import com.telmemex.assistant.mobile.market.bean.AppEntry;
import com.telmemex.assistant.mobile.market.bean.AppInfo;
import com.telmemex.assistant.mobile.market.bean.StatusInfo;
import com.telmemex.assistant.mobile.market.core.ApkInfoReader;
import com.telmemex.assistant.mobile.market.core.StatusDatabase;
import com.telmemex.assistant.mobile.market.download.DownloadConfig;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.event.EventNotifier;
import com.telmemex.assistant.mobile.market.event.NotifyEvent;
import com.telmemex.assistant.mobile.market.receiver.PackageChangeReceiver;
import com.telmemex.assistant.mobile.market.update.UpdateAppList;
import com.telmemex.assistant.mobile.market.util.SearchUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ApkInstallHelper {
    private static final String EMPTY_TAG = null;

    /**
     * Made lazily by the first installApkForPackage or startSilentInstall call. new Handler()
     * binds to the Looper of the thread that makes it, so that first call must come from a thread
     * with a Looper, and every task posted later runs on that thread.
     */
    static Handler installHandler = null;
    /**
     * Set to true by showSilentInstallTip; nothing in this class sets it back to false.
     */
    static boolean silentTipShowing = false;

    /**
     * Set to true by runSilentInstall before its task starts; nothing in this class clears it.
     */
    static boolean installing = false;

    public static String OFF_VALUE = "0";
    public static String ON_VALUE = "1";

    /**
     * Maps a package name to the absolute path of the APK queued for silent install;
     * startSilentInstall treats an existing key as already queued and skips that package.
     */
    public static Map pendingInstalls = new HashMap();
    /**
     * Maps a package name to the APK File of the latest install attempt. installApkForPackage
     * overwrites the entry for a repeated package, getPendingFile reads it and removePendingFile
     * drops it.
     */
    private static Map pendingFiles = new HashMap();// 等待安装的文件列表
    static Map appMap = new HashMap();
    public static HashMap resultCache = new HashMap();

    /**
     * Returns the installed package's info with its activities, or null when the lookup throws, as
     * it does for a package that is not installed.
     */
    public static PackageInfo getPackageInfo2(Context context, String name) {
        PackageInfo pkgInfo = null;
        PackageManager pm = context.getPackageManager();
        int flags = PackageManager.GET_ACTIVITIES;
        try {
            pkgInfo = pm.getPackageInfo(name, flags);
        } catch (Exception e) {
        }
        return pkgInfo;
    }

    public static Map getAppMap() {
        return appMap;
    }

    public static void checkPackage(Context context, String packageName,
            InstallDialogListener activity) {
        // Despite the method name, this asks AppUninstaller to remove packageName; the outcome
        // goes to a DialogInstallCallback bound to the listener, the package and the context.
        AppUninstaller appunster = new AppUninstaller(context);
        appunster.uninstallApp(
                packageName,
                new DialogInstallCallback(activity, packageName, context));
    }

    /**
     * 有Root权限时弹出静默卸载确认对话框，否则打开系统卸载界面
     */
    public static void confirmSilentUninstall(Context context,
            String packageName, String label, InstallDialogListener activity) {
        String title = context.getResources().getString(
                R.string.market_soft_silence_uninstall_msg, label);
        // With root the user must answer a non-cancelable dialog whose confirm and cancel buttons
        // go to InstallStartListener and InstallDismissListener; without root the system uninstall
        // screen opens directly.
        if(RootInstaller.isRoot()) {
            new CustomDialogBuilder(context)
            .setRadioCheckBox(true)
            .setTitle(R.string.market_notify_save_flow_mode_title)
            .setMessageText(title)
            .setCancelable(false)
            .setPositiveButton(
                    R.string.market_common_confirm,
                    new InstallStartListener(activity, packageName, context))
            .setNegativeButton(
                    R.string.market_common_cancel,
                    new InstallDismissListener(activity, packageName))
            .create().show();
        } else {
            startUninstallIntent(context, packageName);
        }
    }

    public static void removePendingFile(String string) {
        pendingFiles.remove(string);
    }

    // 在通知的布局中找到第一个ImageView并设置为应用图标
    private static boolean setNotificationIcon(Notification notification,
            ViewGroup parent, Drawable drawable) {
        // Depth-first search in child order: an ImageView ends the search at once, and a nested
        // ViewGroup is searched recursively, with a hit there also ending the loop. Only the
        // view's id is taken from the inflated tree, and the bitmap is set on the notification's
        // RemoteViews. Example: children [TextView, LinearLayout[ImageView]] recurse into the
        // LinearLayout, set that ImageView's id and return true; a tree with no ImageView returns
        // false.
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof ImageView) {
                notification.contentView.setImageViewBitmap(
                        ((ImageView) parent.getChildAt(i)).getId(),
                        DrawableUtil.toBitmap(drawable));
                return true;
            } else {
                if (parent.getChildAt(i) instanceof ViewGroup) {
                    if (setNotificationIcon(notification,
                            (ViewGroup) parent.getChildAt(i), drawable)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 判断两个版本号是否相同
    public static boolean isSameVersion(Context context, PackageInfo packageInfo) {
        PackageManager pm = context.getPackageManager();
        try {
            // Compares the given version code with the installed one; a package that is not
            // installed makes getPackageInfo throw, so the result is false.
            PackageInfo installed = pm.getPackageInfo(packageInfo.packageName,
                    PackageManager.GET_ACTIVITIES);
            return packageInfo.versionCode == installed.versionCode ? true
                    : false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Has four outcomes. An unreadable archive opens the system installer and returns false, and a
     * package not yet installed goes straight to installApkForPackage. An installed one is passed
     * on only if checkSignature succeeds; otherwise the result is false after checkSignature has
     * shown its dialog. A true result only means the install was dispatched.
     */
    public static boolean installApkFile(Context context, File file,
            AppInfo callback) {
        // 获取packageInfo
        PackageInfo packageInfo = ApkInfoReader.getArchiveInfo(context,
                file.getAbsolutePath());
        if (packageInfo != null && isInstalled(context, packageInfo.packageName)) { // 该应用程序已经安装
            // 查看签名是否相同
            if (checkSignature(context, file.getAbsolutePath(), packageInfo,
                    callback)) {
                return installApkForPackage(context, file,
                        packageInfo.packageName, callback);
            } else {
                return false;
            }
        } else {
            if (packageInfo == null) {
                openInstallerIntent(context, file);
                return false;
            } else {
                return installApkForPackage(context, file,
                        packageInfo.packageName, callback);
            }
        }
    }

    public static boolean installApkForPackage(Context context, File file,
            String packageName, AppInfo callback) {
        ContentResolver cr = context.getContentResolver();
        // INSTALL_NON_MARKET_APPS is forced to "1" while the install is dispatched. The finally
        // block writes the earlier value back whenever it was not "1", including a null read when
        // the setting was never stored.
        String value = Settings.System.getString(cr,
                Settings.Secure.INSTALL_NON_MARKET_APPS);
        if (!"1".equals(value)) {
            Settings.System.putString(cr,
                    Settings.Secure.INSTALL_NON_MARKET_APPS, "1");
        }

        if (installHandler == null) {
            installHandler = new Handler();
        }

        try {
            // 先记录包名和文件
            pendingFiles.put(packageName, file);
            // 如果没有root权限,直接打开系统安装器安装
            if (!RootInstaller.isRoot() || packageName.equals(context.getPackageName())) {// no root
                openInstallerIntent(context, file);
            } else {
                // When "SLIENT_INSTALL" has never been stored, silent install is on exactly when
                // RootInstaller.hasRootPower() is true.
                boolean silentInstall = SystemSettings.getBooleanOrDefault(
                        context, "SLIENT_INSTALL",
                        RootInstaller.hasRootPower());
                if (silentInstall) {
                    startSilentInstall(context, file, packageName, callback);
                } else {// 对话框提示是否静默安装
                    boolean rem = SystemSettings
                            .getBoolean2(context,
                                    "SLIENT_INSTALL_NOT_REMIND");
                    // The stored not-remind choice or an inactive app falls back to the system
                    // installer; otherwise the decision is deferred to a PendingCheckTask posted
                    // on installHandler.
                    if (rem || DownloadMgr.isAppInactive()) {
                        openInstallerIntent(context, file);
                    } else {
                        installHandler
                                .post(new PendingCheckTask(context, file,
                                        packageName, callback));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (!"1".equals(value)) {
                Settings.System.putString(cr,
                        Settings.Secure.INSTALL_NON_MARKET_APPS, value);
            }
        }
        // Returns true on every path, including after an exception was caught above.
        return true;
    }
    
    // 判断版本是否相同
    public static boolean isVersionInstalled(Context context, String packageName,
            int versionCode) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName,
                    android.content.pm.PackageManager.GET_ACTIVITIES);

            // True only for the exact installed version code; a missing package throws and ends as
            // false.
            if (info != null && info.packageName.equals(packageName)
                    && info.versionCode == versionCode) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    // 检查签名
    @SuppressWarnings("deprecation")
    private static boolean checkSignature(Context context, String fileName,
            PackageInfo packageInfo, AppInfo callback) {
        boolean signatureMatch;
        try {
            File file = new File(fileName);
            String appPackageName = packageInfo.packageName;

            SignatureChecker checker = new SignatureChecker();
            // Looked up before the signature check, so a package that is not installed throws
            // NameNotFoundException here and the method returns false through the catch.
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(appPackageName, 0);
            signatureMatch = checker.isSignatureMatch(context, appPackageName,
                    fileName);
            if (!signatureMatch) {
                // A mismatch on an app whose sourceDir lies under /system/ is recorded and shown
                // in an information-only dialog; any other app gets a dialog that offers to
                // uninstall it.
                if (appInfo.sourceDir.startsWith("/system/")) {
                    String version = packageInfo.versionName;

                    StatusDatabase db = StatusDatabase
                            .getInstance(context);

                    StatusInfo sinfo = new StatusInfo();
                    sinfo.setTitle(appPackageName);
                    sinfo.setDescription(version);

                    long ret = db.insert(sinfo);
                    // A positive row id means the record was stored. Only then is the update-list
                    // entry marked systemApp and saved and event 5 sent; a failed insert still
                    // shows the dialog below.
                    if (ret > 0) {
                        // 更新升级应用列表的systemapp字段，
                        Map map = UpdateAppList.getUpdateMap();
                        if (map.containsKey(packageInfo.packageName)) {
                            AppEntry packageEntry = (AppEntry) map
                                    .get(packageInfo.packageName);
                            packageEntry.systemApp = true;

                            UpdateAppList.saveToFile(context);

                        }

                        // 发送签名不相同通知
                        EventNotifier.send(5);
                    }

                    Dialog dlg = new CustomDialogBuilder(context)
                            .setTitle(R.string.market_common_prompt)
                            .setMessage(R.string.market_system_signed_defferent)
                            .setPositiveButton(R.string.market_common_confirm, null)
                            .create();

                    // TYPE_SYSTEM_ALERT lets the dialog appear over other apps even when context
                    // is not an Activity.
                    dlg.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    dlg.show();
                } else {
                    // 显示对话框，让手工控制
                    Dialog dlg = new CustomDialogBuilder(context)
                            .setTitle(R.string.market_common_prompt)
                            .setMessage(R.string.market_signed_defferent)
                            .setPositiveButton(R.string.market_common_buttom_uninstall,
                                    new UninstallConfirmListener(context,
                                            fileName))
                            .setNegativeButton(R.string.market_common_cancel,
                                    new CancelListener()).create();

                    dlg.getWindow().setType(
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                    // Registered before the dialog shows, so that once the old package is removed
                    // PackageRemovedHandler closes the dialog and reinstalls this file;
                    // PackageDismissListener is attached after show.
                    PackageChangeReceiver
                            .addHandler(appPackageName,
                                    new PackageRemovedHandler(dlg, context,
                                            fileName, appPackageName, callback));
                    dlg.show();
                    dlg.setOnDismissListener(new PackageDismissListener(
                            appPackageName));
                }

                signatureMatch = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            signatureMatch = false;
        }

        return signatureMatch;
    }

    // 判断版本是否相同，如果检查版本失败，则检查是否安装
    public static boolean isInstalledWithVersion(Context context,
            String packageName, String versionCode) {

        boolean status = false;
        try {
            // Example: "123" requires version 123 exactly, while "1.2" or null makes parseInt
            // throw NumberFormatException, and then any installed version counts.
            int v = Integer.parseInt(versionCode);
            status = isVersionInstalled(context, packageName, v);
        } catch (NumberFormatException e) {
            status = isInstalled(context, packageName);
        }
        return status;
    }

    public static File getPendingFile(String packageName) {
        // Null when no file was recorded for the package or its entry was removed.
        return (File) pendingFiles.get(packageName);
    }

    static void openInstallerIntent(Context context, File file) {
        try {
            // A file Uri with the APK MIME type opens the system package installer.
            // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity, and any
            // failure shows the install-failed toast instead.
            Uri uri = Uri.fromFile(file);
            Intent installIntent = new Intent(Intent.ACTION_VIEW);

            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(uri,
                    "application/vnd.android.package-archive");

            context.startActivity(installIntent);
        } catch (Exception e) {
            e.printStackTrace();
            SearchUtil.showToast(context, context.getString(R.string.market_app_install_fail));
        }
    }

    /**
     * Synchronized on the class, so the check and put on pendingInstalls happen as one step for
     * concurrent callers, and a package already present is ignored. A new package dispatches event
     * 4 carrying its name, then an InstallWaitTask is posted.
     */
    public synchronized static void startSilentInstall(Context context,
            File file, String packageName, AppInfo callback) {
        try {
            if (!pendingInstalls.keySet().contains(packageName)) {
                pendingInstalls.put(packageName, file.getAbsolutePath());

                NotifyEvent event = new NotifyEvent();
                event.text = packageName;
                EventNotifier.dispatch(4,
                        event);

                if (installHandler == null) {
                    installHandler = new Handler();
                }

                installHandler.post(new InstallWaitTask(context, file,
                        packageName, callback));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    // 显示是否静默安装的提示对话框，可勾选不再提醒
    static void showSilentInstallTip(Context context, File file,
            String packageName, AppInfo callback) {
        silentTipShowing = true;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.setPadding(10, 0, 10, 0);

        TextView tipView = new TextView(context);
        tipView.setText(R.string.market_install_slient_tip_content);
        tipView.setTextColor(context.getResources().getColor(
                R.color.market_text_appearance_h1));
        tipView.setTextSize(18.0F);
        tipView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(tipView);

        LinearLayout remindRow = new LinearLayout(context);
        remindRow.setOrientation(LinearLayout.HORIZONTAL);
        remindRow.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        CheckBox notRemindBox = new CheckBox(context);
        notRemindBox.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // The not-remind box starts checked, and both listeners get the CheckBox itself so they
        // read its state at the moment a button is clicked.
        notRemindBox.setChecked(true);
        remindRow.addView(notRemindBox);

        TextView notRemindView = new TextView(context);
        notRemindView.setText(R.string.market_tip_not_remind);
        notRemindView.setTextColor(context.getResources().getColor(
                R.color.market_text_appearance_h1));
        notRemindView.setTextSize(18.0F);
        notRemindView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        remindRow.addView(notRemindView);
        content.addView(remindRow);

        // Not cancelable, so the tip closes only through its confirm or cancel button.
        Dialog dlg = new CustomDialogBuilder(context)
                .setTitle(R.string.market_notify_save_flow_mode_title)
                .setView(content)
                .setCancelable(false)
                .setPositiveButton(R.string.market_common_confirm,
                        new SilentTipConfirmListener(context, notRemindBox,
                                file, packageName, callback))
                .setNegativeButton(R.string.market_common_cancel,
                        new SilentTipCancelListener(context, notRemindBox,
                                file))
                .create();

        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }

    /**
     * @param context
     * @param packageName
     * @return 是否成功启动
     */
    public static boolean launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean pluginOpen = false;
        try {
            // Walks every launcher activity on the device and starts the first whose package
            // matches; returns false when none matches or anything throws.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo res : apps) {
                if (packageName.equals(res.activityInfo.applicationInfo.packageName)) {
                    intent.setComponent(new ComponentName(
                            res.activityInfo.applicationInfo.packageName, res.activityInfo.name));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    pluginOpen = true;
                    break;
                }
            }
        } catch (Exception e) {
        }
        return pluginOpen;
    }

    // 在后台执行静默安装
    static void runSilentInstall(Context context, File file,
            String packageName, AppInfo callback) {
        installing = true;
        AppUninstaller installer = new AppUninstaller(context);
        String filePath = file.getAbsolutePath();
        SilentInstallCallback installCallback = new SilentInstallCallback(
                context, filePath, packageName, callback);
        // Reads DELETE_AFTER_INSTALLED, falling back to
        // SystemSettings.deleteAfterInstalledDefault, and passes the result to the task.
        boolean deleteAfterInstalled = SystemSettings.getBooleanOrDefault(
                context, "DELETE_AFTER_INSTALLED",
                SystemSettings.deleteAfterInstalledDefault);
        // This Handler binds to the calling thread's Looper, so the method must run on such a
        // thread; the task is then executed with an empty argument array.
        Handler handler = new Handler();
        new SilentInstallTask(installer, filePath, handler, packageName,
                installCallback, deleteAfterInstalled).execute(new String[0]);
    }

    public static void notifyInstallFinished(Context context, String pkgName) {
        // Nothing is posted when notifications are hidden or when the package cannot be found.
        if (DownloadConfig.hideNotification) {
            return;
        }
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo != null) {
            CharSequence label = pm.getApplicationLabel(applicationInfo);
            Drawable drawable = pm.getApplicationIcon(applicationInfo);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            Notification notification = new Notification(
                    R.drawable.market_background_view_rounded_middle,
                    label, System.currentTimeMillis());
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            PendingIntent intent = null;
            Intent launcherIntent = getLauncherIntent(context, pkgName);
            // Request code 1004 wraps the package's launcher activity; when the package has none,
            // request code 1005 wraps an empty Intent.
            if (launcherIntent != null) {
                intent = PluginPendingIntentHelper.getActivity(context, 1004, launcherIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                intent = PluginPendingIntentHelper.getActivity(context, 1005, new Intent(),
                        PendingIntent.FLAG_UPDATE_CURRENT);
            }

            notification.contentIntent = intent;
            notification.tickerText = label.toString()
                    + context.getText(R.string.market_finish_install);

            notification.setLatestEventInfo(context, label,
                    context.getText(R.string.market_finish_install),
                    intent);

            if (drawable != null) {
                // The content view is inflated into a throwaway LinearLayout only to find the
                // first ImageView's id, whose image is then replaced by the app icon.
                ViewGroup parent = new LinearLayout(context);
                ViewGroup viewGroup = (ViewGroup) notification.contentView.apply(context, parent);
                setNotificationIcon(notification, viewGroup,
                        drawable);
            }

            try {
                // The id is the label's hash, so a later notification for an app with the same
                // label replaces this one.
                manager.notify(label.hashCode(), notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void uninstallApp(Context context, String fileName) {
        // fileName is an APK path, and the package name is read from the archive. An unreadable
        // archive, or the package name "android", gets the wrong-format toast instead of the
        // uninstall screen.
        PackageInfo packageInfo = ApkInfoReader.getArchiveInfo(context, fileName);
        if (packageInfo == null || packageInfo.packageName == null
                || packageInfo.packageName.equals("android")) {
            Toast.makeText(
                    context,
                    context.getResources().getString(
                            R.string.market_common_error_fileFormatWrong),
                    Toast.LENGTH_LONG).show();
        } else {
            try {
                // 跳到系统卸载界面
                Uri uri = Uri.fromParts("package", packageInfo.packageName,
                        null);
                Intent uninstall = new Intent(Intent.ACTION_DELETE, uri);
                uninstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(uninstall);

            } catch (Exception e) {
                e.printStackTrace();
                SearchUtil.showToast(context, context.getString(R.string.market_app_uninstall_fail));
            }
        }
    }

    public static void startUninstallIntent(Context context, String pkgName) {
        try {
            // Unlike uninstallApp, this takes a package name directly, and a failure is only
            // printed, with no toast.
            Uri uri = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_DELETE, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showNoSpaceDialog(final Context context,
            final String packageName) {
        // Positive opens the system app manager, and negative closes the dialog. Neutral hands
        // packageName to RetryInstallListener, which builds a File from that string and opens the
        // installer on it.
        Dialog dlg = new CustomDialogBuilder(context).setTitle(R.string.market_common_prompt)
                .setMessage(R.string.market_install_no_space)
                .setPositiveButton(R.string.market_manager_space,
                        new ManageAppsListener(context))
                .setNeutralButton(R.string.market_apk_error_try_install,
                        new RetryInstallListener(
                                context, packageName))
                .setNegativeButton(R.string.market_common_cancel, new DismissListener())
                .create();

        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dlg.show();
    }

    /**
     * Returns an explicit launcher intent for the first launcher activity the package declares, or
     * null when it has none; a NameNotFoundException from getPackageInfo is only printed.
     */
    private static Intent getLauncherIntent(Context context, String packageName) {
        Intent launchIntent = null;
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);

        List<ResolveInfo> apps = context.getPackageManager()
                .queryIntentActivities(intent, 0);
        // 只取第一个启动Activity
        Iterator<ResolveInfo> iterator = apps.iterator();
        if (iterator.hasNext()) {
            ResolveInfo ri = iterator.next();
            if (ri != null) {
                String className = ri.activityInfo.name;
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setComponent(new ComponentName(packageName, className));

                launchIntent = i;
            }
        }

        return launchIntent;
    }

}
