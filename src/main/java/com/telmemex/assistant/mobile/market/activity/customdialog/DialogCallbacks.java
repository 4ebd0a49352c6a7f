/*
 * A marker interface with no methods, so it places no contract on implementers.
 */
package com.telmemex.assistant.mobile.market.activity.customdialog;

public interface DialogCallbacks
{
}
