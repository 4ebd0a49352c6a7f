/*
 * Thin wrappers that show a message, by resource id or by text, through BackGroundToast, and
 * cancel it.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;

import com.telmemex.assistant.mobile.market.widget.BackGroundToast;

public class TipUtil {
    
    public static void showTip(Context context, int resId) {
        BackGroundToast.getInstance(context, resId).show();
    }

    public static void showTip(Context context, String msg) {
        BackGroundToast.getInstance(context, msg).show();
    }

    public static void cancelTip() {
        BackGroundToast.cancel();
    }
}
