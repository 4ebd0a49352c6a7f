/*
 * Keeps two process-wide caches of installed packages as InstalledAppBean lists and offers helpers
 * around them. getInstallApp fills the caches lazily. getInstallSoftData queries the
 * PackageManager and filters the result, getAppInfo turns each PackageInfo into a bean with
 * package name and version, and updateAppBean then loads label and APK size on a background
 * AsyncTask before firing SystemEvent 15. After the first build, updateOrAddInstallApp and
 * removeInstallApp patch both cached lists in place for one package. showInstalledAppDetails opens
 * the system settings page for a package.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.provider.InstalledMd5Provider;
import com.telmemex.assistant.mobile.market.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SoftUtil {

    /**
     * Null until getInstallApp builds it, and set back to null when the package query fails so
     * that a later call retries.
     */
    private static List<InstalledAppBean> sysInstalledList = null; // 包含系统应用的列表
    /**
     * Holds only packages whose sourceDir is outside /system/; it is also null until built and is
     * reset when its query fails.
     */
    private static List<InstalledAppBean> installedList = null; // 过滤系统应用后的列表

    /**
     * 忽略的系统内置软件包列表
     */
    private static String[] IGNORE_PACKAGES = {"com.android.soundrecorder",
            "com.android.sdksetup", "com.android.launcher",
            "com.android.defcontainer", "com.android.quicksearchbox",
            "com.android.contacts", "com.android.inputmethod.latin",
            "com.android.phone", "com.android.calculator2",
            "com.android.htmlviewer", "com.android.browser",
            "com.android.customlocale", "com.android.music",
            "com.android.netspeed", "com.example.android.livecubes",
            "com.android.providers.downloads.ui",
            "com.android.providers.userdictionary",
            "com.android.inputmethod.pinyin", "android.tts",
            "com.android.mms", "com.android.providers.media",
            "com.android.certinstaller", "com.example.android.apis",
            "com.android.fallback", "com.android.gesture.builder",
            "com.android.gallery", "com.android.settings",
            "com.android.providers.contacts", "com.android.protips",
            "com.android.providers.applications",
            "com.android.providers.drm",
            "com.example.android.softkeyboard", "com.android.systemui",
            "com.android.term", "com.android.wallpaper.livepicker",
            "com.android.speechrecorder", "com.android.development",
            "com.android.packageinstaller",
            "com.android.providers.telephony",
            "com.android.providers.subscribedfeeds", "com.android.camera",
            "com.svox.pico", "jp.co.omronsoft.openwnn", "com.android.email",
            "com.android.deskclock", "com.android.spare_parts",
            "com.android.providers.settings",
            "com.android.providers.downloads", "com.android.server.vpn"};

    // 获取所有应用的详细信息
    private static void getAppInfo(Context context, List<PackageInfo> packInfoList,final List<InstalledAppBean> sysInstalledList) {
        // Each bean starts with the package name as its name; updateBean later replaces it with
        // the loaded label.
        InstalledAppBean installedAppBean;
            PackageManager pm = context.getPackageManager();
        for (PackageInfo packageInfo : packInfoList) {
            ApplicationInfo app = packageInfo.applicationInfo;
            installedAppBean = new InstalledAppBean();
            installedAppBean.packageName = app.packageName;
            installedAppBean.name = app.packageName;
            installedAppBean.packageInfo = packageInfo;
            // Versions are read again with flags 0 for each package; if that lookup fails,
            // versionName stays unset and becomes empty below, and versionCode becomes 0.
            try {
                installedAppBean.versionName = pm.getPackageInfo(app.packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                installedAppBean.versionCode = pm.getPackageInfo(app.packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                installedAppBean.versionCode = 0;
            }
            if (installedAppBean.versionName == null) {
                installedAppBean.versionName = "";
            }
            // Locks the list's own monitor, the same one Collections.synchronizedList uses, so
            // code iterating under that lock never sees a half-built pass.
            synchronized (sysInstalledList) {
                sysInstalledList.add(installedAppBean);
            }
        }
        // Each of the two cache builds starts its own task, so callers first get beans whose name
        // is still the package name and whose size is unset until that task finishes.
        updateAppBean(sysInstalledList, context);
    }
    
    /**
     * 更新指定包的应用信息
     * 
     * @param packageName
     * @param context
     */
    public static void updateOrAddInstallApp(String packageName, Context context) {
        if (TextUtils.isEmpty(packageName) || context == null) {
            return;
        }
        InstalledAppBean app = null;
        // Looks only in the non-system list, so a package held only in the system list is treated
        // as new here; this call may also build both caches.
        List<InstalledAppBean> installList = getInstallApp(context, false);
        // The loop does not break, so with duplicate entries the last match is the one updated.
        for (InstalledAppBean installApp : installList) {
            if (installApp.packageName.equals(packageName)){
                app = installApp;
            }
        }
        // 查找没找到，说明是新安装的应用
        boolean isNew = app == null;
        if(app == null){
            app = new InstalledAppBean();
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // If the package can no longer be found, a new bean is not added to the lists.
        if(packageInfo != null){
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            app.packageName = applicationInfo.packageName;
            app.name = app.packageName;
            app.packageInfo = packageInfo;
            try {
                app.versionName = pm.getPackageInfo(app.packageName, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                app.versionCode = pm.getPackageInfo(app.packageName, 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                app.versionCode = 0;
            }
            if (app.versionName == null) {
                app.versionName = "";
            }

            // Label and size are loaded synchronously here, unlike the bulk path through
            // updateAppBean.
            updateBean(app, context);
            // A new bean is appended to both lists as the same object, whatever its sourceDir is.
            if (isNew) {
                synchronized (installList) {
                    installList.add(app);
                    getInstallApp(context, true).add(app);
                }
            }
            // Every system-list entry with this package name is replaced by the updated bean, so
            // the two lists end up sharing it; for a new package this sets the entry just added to
            // itself.
            List<InstalledAppBean> sysList = getInstallApp(context, true);
            synchronized (sysList) {
                for (int i = 0; i < sysList.size(); i++) {
                    if (app.packageName.equals(sysList.get(i).packageName)) {
                        sysList.set(i, app);
                    }
                }
            }
        }

        
    }

    /**
     * A failure at any step, such as a null packageInfo or sourceDir, is logged, and fields set
     * before that step are kept; for example, the size stays if label loading throws.
     */
    private static void updateBean(InstalledAppBean bean,Context context){
        try {
            File file = new File(bean.packageInfo.applicationInfo.sourceDir);
            // The size counts only the base APK file at sourceDir and is formatted as a readable
            // string for the Context's locale.
            bean.size = Formatter.formatFileSize(
                    context, file.length());
            String label = bean.packageInfo.applicationInfo
                    .loadLabel(context.getPackageManager()).toString();
            // 将不换行空格替换为普通空格
            label = label.replaceAll("\u00a0", " ").trim();
            bean.name = label;
        } catch (Exception e) {
            LogUtil.e("SoftUtil", e.getMessage());
        }
    }
    
    /**
     * 删除指定的某个应用信息
     * 
     * @param packageName
     * @param context
     */
    public static void removeInstallApp(String packageName, Context context) {
        try {
            // Fetching the lists may trigger the first cache build; each list is then iterated
            // under its own lock, so the removal cannot interleave with other locked access.
            List<InstalledAppBean> list = getInstallApp(context, false);
            Iterator<InstalledAppBean> it;
            synchronized (list) {
                it = list.iterator();
                while (it.hasNext()) {
                    InstalledAppBean info = it.next();
                    // A null packageName never matches, because equals(null) is false, so nothing
                    // is removed.
                    if (info.packageName.equals(packageName)) {
                        // Every entry with this package name is removed, not just the first.
                        // Errors are logged.
                        it.remove();
                    }
                }
            }
            list = getInstallApp(context, true);
            synchronized (list) {
                it = list.iterator();
                while (it.hasNext()) {
                    InstalledAppBean info = it.next();
                    if (info.packageName.equals(packageName)) {
                        it.remove();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e("SoftUtil", e.getMessage());
        }

    }

    /**
     * 获取指定包名称的应用
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static InstalledAppBean getInstalledAppBean(Context context, String packageName) {
        // Searches the system list, which also receives beans added by updateOrAddInstallApp, and
        // returns the first match or null.
        List<InstalledAppBean> list = getInstallApp(context, true);
        for (InstalledAppBean app : list) {
            if (app.packageName.equals(packageName)) {
                return app;
            }
        }
        return null;
    }

    /**
     * 获取已安装的应用信息
     * 
     * @param context
     * @param isNeedSys
     *            true包括系统应用，false不包括
     * @return
     */
    public static synchronized List<InstalledAppBean> getInstallApp(Context context, boolean isNeedSys) {
        // Each list is built with its own bean objects; updateOrAddInstallApp then puts one shared
        // bean in both lists.
        if (sysInstalledList == null) {
            sysInstalledList = Collections.synchronizedList(new ArrayList<InstalledAppBean>());
            // The first call whose package query succeeds builds both caches; later calls return
            // them as they are, so new
            // installs or removals must go through updateOrAddInstallApp or removeInstallApp.
            List<PackageInfo> sysData = getInstallSoftData(context, true);
            // On failure the field is reset and the caller gets a fresh empty list that is not
            // cached.
            if (sysData == null) {
                sysInstalledList = null;
                return Collections.synchronizedList(new ArrayList<InstalledAppBean>());
            }
            getAppInfo(context, sysData, sysInstalledList);
            // The provider receives the list right after getAppInfo, while labels and sizes may
            // still be loading in the background.
            InstalledMd5Provider.update(context, sysInstalledList);
        }
        if (installedList == null) {
            installedList = Collections.synchronizedList(new ArrayList<InstalledAppBean>());
            List<PackageInfo> notSysData = getInstallSoftData(context, false);
            if (notSysData == null) {
                installedList = null;
                // If only the second query fails, callers asking for the system list still get the
                // cached one.
                return isNeedSys ? sysInstalledList : Collections.synchronizedList(new ArrayList<InstalledAppBean>());
            }
            getAppInfo(context, notSysData, installedList);
        }

        return isNeedSys ? sysInstalledList : installedList;
    }

    /**
     * 更新所有应用的详细信息
     * 
     * @param list
     */
    private static void updateAppBean(final List<InstalledAppBean> list, final Context context) {
        new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String... params) {
                try {
                    // Holds the list's lock for the whole pass, so locked updates and removals on
                    // this list wait until every bean has been processed.
                    synchronized (list) {
                        Iterator<InstalledAppBean> it = list.iterator();
                        while(it.hasNext()){
                            InstalledAppBean bean = it.next();
                            updateBean(bean, context);
                        }
                    }
                } catch (Exception e) {
                    // An exception here stops the pass for the remaining beans; updateBean already
                    // catches errors for each bean.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                // 通知本地应用信息已刷新
                SystemEvent.fireEvent(15);
                super.onPostExecute(result);
            }
        }.execute();

    }

    public static final int MODIFY_LAUNCHER_CODE = 0x00000033;

    /**
     * 查看指定包的应用,使用系统的安装管理窗口
     * 
     * @param context
     * @param packageName
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // API 9 and above use the settings action with a package: URI; API 8 passes the name in
        // the "pkg" extra, and older levels pass it in the ApplicationPkgName extra to the
        // InstalledAppDetails activity.
        if (apiLevel >= 9) {
            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts(SCHEME, packageName, null);
            intent.setData(uri);
        } else {
            final String appPkgName = (apiLevel == 8 ? APP_PKG_NAME_22 : APP_PKG_NAME_21);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);
            intent.putExtra(appPkgName, packageName);
        }
        try {
            // Any failure to start the activity, such as no matching activity, shows a tip instead
            // of throwing.
            context.startActivity(intent);
        } catch (Exception e) {
            TipUtil.showTip(context, R.string.market_soft_jump_info_failed);
            e.printStackTrace();
        }
    }

   
    private static final String ACTION_APPLICATION_DETAILS_SETTINGS = "android.settings.APPLICATION_DETAILS_SETTINGS";
    private static final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";
    private static final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
    private static final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
    private static final String APP_PKG_NAME_22 = "pkg";
    private static final String SCHEME = "package";

    /**
     * 获取已安装的软件
     * 
     * @param context
     * @param filterSys
     *            true包括系统应用（排除忽略列表中的包），false只保留不在/system/目录下的应用
     * @return
     */
    private static List<PackageInfo> getInstallSoftData(Context context, boolean filterSys) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> tmpList = null;
        try {
            // An error from the package query gives null, which getInstallApp treats as a failed
            // build; an empty result gives an empty list.
            tmpList = Collections.synchronizedList(pm.getInstalledPackages(0));
        } catch (Exception e) {
            LogUtil.e("SoftUtil", e.getMessage());
            return null;
        }
        List<PackageInfo> packInfoList = Collections.synchronizedList(new ArrayList<PackageInfo>());
        if (tmpList != null) {
            if (filterSys) {
                // With filterSys true, a package is kept unless its name is in IGNORE_PACKAGES, so
                // system apps not on that list stay.
                List<String> ignorePackList = Arrays.asList(IGNORE_PACKAGES);
                for (PackageInfo info : tmpList) {
                    if (!ignorePackList.contains(info.packageName)) {
                        packInfoList.add(info);
                    }
                }
            } else {
                for (PackageInfo info : tmpList) {
                    // 只保留不在/system/目录下的应用
                    ApplicationInfo ai = info.applicationInfo;
                    // For example, /data/app/x.apk is kept and /system/app/y.apk is dropped.
                    if (!ai.sourceDir.startsWith("/system/")) {
                        packInfoList.add(info);
                    }
                }
            }
        }
        return packInfoList;
    }

}
