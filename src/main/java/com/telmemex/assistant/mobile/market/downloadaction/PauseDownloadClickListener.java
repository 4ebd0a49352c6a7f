/*
 * Handles a dialog button by resuming the given download task and dismissing the dialog, then
 * setting the superclass's mShowing field to true by reflection.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.DialogInterface;

import com.telmemex.assistant.mobile.market.download.DownloadTask;

import java.lang.reflect.Field;

final class PauseDownloadClickListener implements DialogInterface.OnClickListener {
    private final DownloadTask task;

    PauseDownloadClickListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.task.resume();
        dialog.dismiss();
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // This sets the flag back to true after the dismiss; any reflection failure is
            // printed.
            field.set(dialog, Boolean.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
