/*
 * Handler that checkSignature registers with PackageChangeReceiver while the signature-mismatch
 * dialog is up. On a message whose obj equals the package-removed action, it closes that dialog
 * and installs the kept APK again through installApkForPackage. Messages with any other obj are
 * ignored.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.telmemex.assistant.mobile.market.bean.AppInfo;

import java.io.File;
import java.lang.reflect.Field;

final class PackageRemovedHandler extends Handler {
    private final Dialog dialog;
    private final Context context;
    private final String filePath;
	private final String packageName;
    private final AppInfo callback;

    PackageRemovedHandler(Dialog dialog, Context context, String filePath, String packageName, AppInfo callback) {
        this.dialog = dialog;
        this.context = context;
        this.filePath = filePath;
		this.packageName = packageName;
		this.callback = callback;
    }
    
    @Override
    public final void handleMessage(Message msg) {
        if (Intent.ACTION_PACKAGE_REMOVED.equals((String) msg.obj)) {
            // 将mShowing置为true，使dismiss能真正关闭对话框
            try {
                Field f = this.dialog.getClass().getSuperclass()
                        .getDeclaredField("mShowing");

                f.setAccessible(true);
                f.set(this.dialog, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reflection step just set mShowing to true, so isShowing reports true here and
            // dismiss goes ahead; if reflection failed, the dialog's own state decides.
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
            
            // Runs even when the reflection step failed, with the package name and AppInfo
            // callback that checkSignature passed in.
            ApkInstallHelper.installApkForPackage(context, new File(this.filePath), this.packageName, callback);
        }
    }
}
