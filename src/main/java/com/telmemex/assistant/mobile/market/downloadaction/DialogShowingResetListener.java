/*
 * Dialog click handler that dismisses the dialog and then reaches into its class hierarchy by
 * reflection.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * 关闭Dialog后，通过反射把它的mShowing标志重新设为true
 */
final class DialogShowingResetListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
            // The field is looked up only on the direct superclass. If it is not declared there,
            // the exception is printed and the dialog stays dismissed.
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
