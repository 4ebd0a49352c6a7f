package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telmemex.assistant.mobile.market.bean.AppDetail;

import java.util.Iterator;
import java.util.List;

/**
 * 跟PackageManager相关的方法
 */
public final class PackageUtils {

    /**
     * 安全接口，获取PackageInfo
     * 
     * @param packageName
     * @param pm
     * @return 返回null，表示获取失败
     */
    public static PackageInfo getPackageInfoSafe(
            String packageName, PackageManager pm) {
        // Any exception, including an uninstalled package, yields null.
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(packageName, 0);
        }
        catch (Exception e) {
        }
        return pi;
    }

    /**
     * 过滤出所有比当前安装的版本要新的App
     * 
     * @param context
     * @param appList
     */
    public static void filterOutdated(
            Context context, List appList) {
        // Removes in place every app whose server versionCode is not newer than the installed one.
        // Apps that are not installed and entries with cb "3" are kept.
        if (appList == null || appList.size() == 0) return;
        try {
            PackageManager pm = context.getPackageManager();
            Iterator it = appList.iterator();
            while (it.hasNext()) {
                AppDetail ad = (AppDetail) it.next();
                if ("3".equals(ad.cb))
                    continue;
                PackageInfo pi = getPackageInfoSafe(ad.identifier, pm);
                if (pi == null)
                    continue;
                // Server 12 against installed 12 is removed, 13 is kept. A non-numeric versionCode
                // leaves that item in the list and filtering goes on with the remaining items.
                try {
                    int serVerCode = Integer.valueOf(ad.versionCode);
                    if (serVerCode <= pi.versionCode) it.remove();
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
