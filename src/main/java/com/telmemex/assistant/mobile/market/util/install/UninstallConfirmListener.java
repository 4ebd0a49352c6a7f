/*
 * Button handler of the signature-mismatch dialog that keeps the dialog up while the old package
 * is uninstalled and opens the system uninstall screen for the package inside the APK at filePath.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.reflect.Field;

final class UninstallConfirmListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String filePath;

    UninstallConfirmListener(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 将mShowing置为false，使对话框在卸载完成前不会真正关闭
        try {
            Field f = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");

            f.setAccessible(true);
            f.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dialog != null) {
            dialog.dismiss();
        }

        // uninstallApp reads the package name from the APK file, so filePath must point at the new
        // archive; PackageRemovedHandler later closes this dialog once the removal is reported.
        ApkInstallHelper.uninstallApp(this.context, filePath);
    }
}
