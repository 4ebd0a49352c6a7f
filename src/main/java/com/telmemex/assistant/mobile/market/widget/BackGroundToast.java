/*
 * Builds short toasts with centred text from a string resource or a plain string, optionally with
 * a drawable as the toast layout's background. Every factory call creates a new Toast and stores
 * it in one static field shared by all instances. As a result, show and cancel act on the most
 * recently built toast, whichever instance they are called on.
 */
package com.telmemex.assistant.mobile.market.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class BackGroundToast {

	/**
	 * Null until the first getInstance call; each constructor overwrites it.
	 */
	private static Toast toast = null;

	private BackGroundToast(Context context, int resId) {
		toast = Toast.makeText(context, context.getResources().getString(resId),
				Toast.LENGTH_SHORT);
		// Expects the default toast view to be a LinearLayout that holds the platform's message
		// TextView.
		final LinearLayout toastLayout = (LinearLayout) toast.getView();
		final TextView toastTV = (TextView) toastLayout
				.findViewById(android.R.id.message);
		// The message view is found by the platform id and may be absent, in which case the text
		// keeps its default alignment.
		if (toastTV != null) {
			toastTV.setGravity(Gravity.CENTER);
		}
	}

	private BackGroundToast(Context context, int resId, int drawableId) {
		toast = Toast.makeText(context, context.getResources().getString(resId),
				Toast.LENGTH_SHORT);
		final LinearLayout toastLayout = (LinearLayout) toast.getView();
		// The drawable replaces the background of the whole toast layout, not just the text.
		toastLayout.setBackgroundResource(drawableId);
		final TextView toastTV = (TextView) toastLayout
				.findViewById(android.R.id.message);
		if (toastTV != null) {
			toastTV.setGravity(Gravity.CENTER);
		}
	}

	private BackGroundToast(Context context, String string) {
		toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		final LinearLayout toastLayout = (LinearLayout) toast.getView();
		final TextView toastTV = (TextView) toastLayout
				.findViewById(android.R.id.message);
		if (toastTV != null) {
			toastTV.setGravity(Gravity.CENTER);
		}
	}

	private BackGroundToast(Context context, String string, int drawableId) {

		toast = Toast.makeText(context, string, Toast.LENGTH_SHORT);
		final LinearLayout toastLayout = (LinearLayout) toast.getView();
		toastLayout.setBackgroundResource(drawableId);
		final TextView toastTV = (TextView) toastLayout
				.findViewById(android.R.id.message);
		if (toastTV != null) {
			toastTV.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Does nothing before any toast has been built.
	 */
	public static void cancel() {
		if (toast != null)
			toast.cancel();
	}

	public static BackGroundToast getInstance(Context context, int resId) {
		return new BackGroundToast(context, resId);
	}

	public static BackGroundToast getInstance(Context context, int resId,
			int drawableId) {
		return new BackGroundToast(context, resId, drawableId);
	}

	public static BackGroundToast getInstance(Context context, String string) {
		return new BackGroundToast(context, string);
	}

	public static BackGroundToast getInstance(Context context, String string,
			int drawableId) {
		return new BackGroundToast(context, string, drawableId);
	}

	/**
	 * Shows the latest toast built by any instance, which need not be the one this instance
	 * created.
	 */
	public void show() {
		if (toast != null)
			toast.show();
	}

}
