/*
 * Marks script bridge objects; "Android" is the name BaseJavaScript is registered under.
 */
package com.telmemex.assistant.mobile.market.web;

public interface JavaScriptIFC {
	public final static String JS_INTERFACE_OBJECT = "Android";
}
