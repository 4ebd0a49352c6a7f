/*
 * Dialog button handler that sets the dialog's inherited mShowing field to true through reflection
 * and then dismisses the dialog.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class CancelListener implements DialogInterface.OnClickListener {
    CancelListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 将mShowing置为true，使dismiss能真正关闭对话框
        try {
            // The field is looked up on the direct superclass of the dialog's runtime class; if it
            // is missing, the exception is printed and dismiss still runs.
            Field f = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");

            f.setAccessible(true);
            f.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
