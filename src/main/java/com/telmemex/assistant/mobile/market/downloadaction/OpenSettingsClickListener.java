/*
 * Handles a dialog button by dismissing the dialog and trying to open the system screen for
 * managing applications. It then sets the dialog's superclass mShowing field to false by
 * reflection. A failure in either step is printed and does not stop the other.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.lang.reflect.Field;

final class OpenSettingsClickListener implements DialogInterface.OnClickListener {
    private final Context context;

    OpenSettingsClickListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            Intent intent = new Intent();
            intent.setAction("android.intent.action.MAIN");
            intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
            // A new task is needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // getSuperclass means the field must be declared exactly one level above the dialog's
            // runtime class; otherwise the lookup exception is printed.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, Boolean.valueOf(false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
