/*
 * Single-method callback that TitleCallbackClickListener calls when the top bar title is clicked,
 * after the keyboard is hidden.
 */
package com.telmemex.assistant.mobile.market.common;

public interface ActionCallback {

	void onTitleClick();

}
