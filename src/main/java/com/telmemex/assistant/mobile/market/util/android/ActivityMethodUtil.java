/*
 * Hides the soft keyboard for the window holding the given view; without an input method manager
 * or a view it does nothing.
 */
package com.telmemex.assistant.mobile.market.util.android;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity 相关方法
 */
public final class ActivityMethodUtil {
	/** 隐藏该视图所在窗口的输入法 */
	public static void createHideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null)
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
