/*
 * Abstract base that stores the Context given to its constructor in a private field.
 */
package com.telmemex.assistant.mobile.market.downloadaction.base;

import android.content.Context;

public abstract class ContextHolder {
  private Context context;

  public ContextHolder(Context context) {
    this.context = context;
  }

}
