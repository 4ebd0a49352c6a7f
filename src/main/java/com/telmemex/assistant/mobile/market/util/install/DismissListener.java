/*
 * Dialog button handler that sets the inherited mShowing field to true through reflection and then
 * dismisses the dialog.
 */
package com.telmemex.assistant.mobile.market.util.install;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class DismissListener implements DialogInterface.OnClickListener {
    DismissListener() {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        try {
            // 通过反射修改对话框的mShowing状态
            Field f = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");

            f.setAccessible(true);
            f.set(dialog, true);

            // dismiss sits inside the try, so a reflection failure skips the dismiss as well.
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
