/*
 * Holds a context that is passed to ContextHolder and also kept in its own private field.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;

import com.telmemex.assistant.mobile.market.downloadaction.base.ContextHolder;

public final class UpdateBusiness extends ContextHolder {
  private Context context;

  public UpdateBusiness(Context context) {
    super(context);
    this.context = context;
  }
}
