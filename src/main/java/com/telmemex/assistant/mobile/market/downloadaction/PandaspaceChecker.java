/*
 * Entry point that starts one PandaspaceCheckTask for the given context.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;

public final class PandaspaceChecker {
  public static void checkPandaspace(Context context) {
    new PandaspaceCheckTask(context).execute(new String[0]);
  }
}
