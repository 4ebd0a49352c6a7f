/*
 * Dialog button handler that closes the dialog and opens the system's application management
 * screen in a new task, then sets the dialog's inherited mShowing field to false.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Field;

final class ManageAppsListener implements DialogInterface.OnClickListener {
    private final Context context;

    ManageAppsListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // Dismissed first; a failure to start the settings activity is only printed and does
            // not stop the reflection step below.
            dialog.dismiss();

            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.setClassName("com.android.settings",
                    "com.android.settings.ManageApplications");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 通过反射修改对话框的mShowing状态
        try {
            // Runs after the dismiss and writes false into the mShowing field declared on the
            // dialog class's direct superclass.
            Field f = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");

            f.setAccessible(true);
            f.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
