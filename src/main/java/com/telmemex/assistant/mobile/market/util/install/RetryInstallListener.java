/*
 * Dialog button handler that opens the system installer on a File built from the string given at
 * construction, then sets the dialog's inherited mShowing field to true and dismisses it.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.lang.reflect.Field;

final class RetryInstallListener implements DialogInterface.OnClickListener {
    private final Context context;
    private final String filePath;

    RetryInstallListener(Context context, String filePath) {
        this.context = context;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The installer opens before the dialog is touched, so a reflection failure, which also
        // skips the dismiss, does not prevent it.
        ApkInstallHelper.openInstallerIntent(this.context,
                new File(filePath));

        try {
            // 通过反射修改对话框的mShowing状态
            Field f = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");

            f.setAccessible(true);
            f.set(dialog, true);

            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
