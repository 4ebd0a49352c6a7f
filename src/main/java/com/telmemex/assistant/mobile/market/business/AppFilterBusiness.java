/*
 * Compares AppBean records from the server against installed packages using
 * PackageManager.getPackageInfo. filterInstalledAppBean removes from the caller's list each app
 * already installed at the same or a newer version code. The isAppInstalled overloads answer the
 * same question for a single app, optionally ignoring the version.
 */
package com.telmemex.assistant.mobile.market.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.telmemex.assistant.mobile.market.bean.AppBean;

import java.util.Iterator;
import java.util.List;

/**
 * App过滤业务类
 */
public class AppFilterBusiness {

    /**
     * Changes the given list in place through its iterator, so the list must support
     * Iterator.remove.
     */
    public static void filterInstalledAppBean(Context mContext, List<AppBean> appbeans) {
        if (appbeans == null || appbeans.size() == 0) {
            return;
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            Iterator<AppBean> itor = appbeans.iterator();
            while (itor.hasNext()) {
                AppBean appbean = itor.next();
                // Entries whose cb is "3" are kept whatever is installed.
                if("3".equals(appbean.cb)){
                    continue;
                }
                PackageInfo packInfo = null;
                try {
                    // A package that is not installed makes getPackageInfo throw; the exception is
                    // caught here and the bean is kept.
                    packInfo = pm.getPackageInfo(appbean.identifier, 0);
                    if (packInfo == null) {
                        continue;
                    }
                } catch (Exception ex) {
                    continue;
                }
                int appversioncode;
                try {
                    // A non-numeric versionCode keeps that bean rather than stopping the whole
                    // pass.
                    appversioncode = Integer.valueOf(appbean.versionCode);
                } catch (NumberFormatException ex) {
                    continue;
                }
                // Removes the bean when the installed version is not older. For example, server 5
                // against installed 5 or 7 is removed, while server 8 against installed 7 stays as
                // an update.
                if (appversioncode <= packInfo.versionCode) {
                    itor.remove();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isAppInstalled(AppBean appbean, PackageManager pm, boolean compareVersion) {
        if (appbean == null || pm == null) {
            return false;
        }
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(appbean.identifier, 0);
            if (packInfo == null) {
                return false;
            }
            // With compareVersion false, the package being present is enough to return true.
            if(!compareVersion){
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        // Parsed outside the try block, so a non-numeric versionCode throws NumberFormatException
        // to the caller.
        int appversioncode = Integer.valueOf(appbean.versionCode);
        if (appversioncode <= packInfo.versionCode) {
            return true;
        }
        return false;
    }
    
    /**
     * Same check as the AppBean overload, but with the package name and version code passed
     * separately; an empty name returns false.
     */
    public static boolean isAppInstalled(String pkgName, PackageManager pm, boolean compareVersion, String versionCode) {
        if (TextUtils.isEmpty(pkgName)) {
            return false;
        }
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(pkgName, 0);
            if (packInfo == null) {
                return false;
            }
            if (!compareVersion) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        int appversioncode = Integer.valueOf(versionCode);
        if (appversioncode <= packInfo.versionCode) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the PackageInfo for callers that need more than a yes or no; null means the lookup
     * threw.
     */
    public static PackageInfo isAppInstalled(String pkgName, PackageManager pm) {
        PackageInfo packInfo = null;
        try {
            packInfo = pm.getPackageInfo(pkgName, 0);
        } catch (Exception ex) {
            return null;
        }
        return packInfo;
    }
    
}
