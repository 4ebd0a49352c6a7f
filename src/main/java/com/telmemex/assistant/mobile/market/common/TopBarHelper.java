/*
 * Static helpers that wire an activity's top bar (back layout, title, search, update, manager and
 * download buttons) to this package's click listeners, and own the single shared popup menu. Title
 * setup binds either CloseClickListener or, when a callback is given, TitleCallbackClickListener,
 * then sets the text. The popup lives in the static popupWindow field. showPopupMenu creates it
 * lazily, its dismiss listener clears it, and the key, touch and menu-item listeners read or
 * dismiss it. Most lookups skip a view the layout lacks, but the back-button methods require
 * market_backlayout to exist.
 */
package com.telmemex.assistant.mobile.market.common;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;

public final class TopBarHelper {

	/**
	 * market_backlayout must be present, since the found view is used without a check.
	 */
	public static void setupBackButton(final Activity activity) {
		final View backButton = activity.findViewById(R.id.market_backlayout);
		backButton.setOnClickListener(new BackClickListener(activity));
	}

	/**
	 * Same lookup as setupBackButton, but with a caller-supplied listener that replaces any
	 * earlier one on that view.
	 */
	public static void setBackListener(final Activity activity,
			final View.OnClickListener listener) {
		final View backButton = activity.findViewById(R.id.market_backlayout);
		backButton.setOnClickListener(listener);
	}

	/**
	 * Binds the close-on-click title first, then resolves the resource with getString for the
	 * text.
	 */
	public static void setupTitleRes(final Activity activity,
			final int titleResId) {
		bindTitleCloseClick(activity);
		setTitleRes(activity, titleResId);
	}

	public static void setupTitleResWithCallback(final Activity activity,
			final int titleResId, final ActionCallback callback) {
		bindTitleClick(activity, callback);
		setTitleRes(activity, titleResId);
	}

	/**
	 * A null titleText keeps the current text, but the close listener is still bound.
	 */
	public static void setupTitleText(final Activity activity,
			final String titleText) {
		bindTitleCloseClick(activity);
		setTitleText(activity, titleText);
	}

	public static void setupTitleTextWithCallback(final Activity activity,
			final String titleText, final ActionCallback callback) {
		bindTitleClick(activity, callback);
		setTitleText(activity, titleText);
	}

	/**
	 * A null activity makes this a no-op. Otherwise the title and the four buttons are wired, and
	 * any button missing from the layout is skipped.
	 */
	public static void setupActivityTitleRes(
			final NdAnalyticsActivity activity, final int titleResId) {
		if (activity != null) {
			setupTitleRes(activity, titleResId);
			bindSearchClick(activity);
			bindUpdateClick(activity);
			bindManagerClick(activity);
			bindDownloadClick(activity);
		}
	}

	public static void setupActivityTitleText(
			final NdAnalyticsActivity activity, final String titleText) {
		if (activity != null) {
			setupTitleText(activity, titleText);
			bindSearchClick(activity);
			bindUpdateClick(activity);
			bindManagerClick(activity);
			bindDownloadClick(activity);
		}
	}

	/**
	 * Skips silently when the layout has no market_search view.
	 */
	public static void bindSearchClick(final NdAnalyticsActivity activity) {
		final View searchButton = activity
				.findViewById(R.id.market_search);
		if (searchButton != null) {
			searchButton.setOnClickListener(new SearchClickListener(activity));
		}
	}

	/**
	 * Replaces whatever listener bindTitleCloseClick set, so the last setup call decides what a
	 * title click does.
	 */
	private static void bindTitleClick(final Activity activity,
			final ActionCallback callback) {
		final TextView titleView = (TextView) activity
				.findViewById(R.id.market_top_title);
		if (titleView != null) {
			titleView.setOnClickListener(new TitleCallbackClickListener(
					activity, callback));
		}
	}

	private static void bindTitleCloseClick(final Activity activity) {
		final TextView titleView = (TextView) activity
				.findViewById(R.id.market_top_title);
		if (titleView != null) {
			titleView.setOnClickListener(new CloseClickListener(activity));
		}
	}

	private static void bindUpdateClick(final NdAnalyticsActivity activity) {
		final View updateButton = activity.findViewById(R.id.market_update);
		if (updateButton != null) {
			updateButton.setOnClickListener(new UpgradeClickListener(activity));
		}
	}

	private static void bindManagerClick(final NdAnalyticsActivity activity) {
		final View managerButton = activity.findViewById(R.id.market_manager);
		if (managerButton != null) {
			// The button itself is passed along so the popup anchors beneath it.
			managerButton.setOnClickListener(new ManagerClickListener(activity,
					managerButton));
		}
	}

	/**
	 * Dismisses a showing popup, otherwise opens it under the manager view. Does nothing if that
	 * view is absent. Dismissing also discards popupWindow.
	 */
	public static void togglePopupMenu(final Activity activity) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		} else {
			// The cast requires market_manager to be a Button here, while bindManagerClick accepts
			// any View.
			final Button managerButton = (Button) activity
					.findViewById(R.id.market_manager);
			if (managerButton != null) {
				showPopupMenu(activity, managerButton);
			}
		}
	}

	private static void bindDownloadClick(final NdAnalyticsActivity activity) {
		final View downloadButton = activity.findViewById(R.id.market_download);
		if (downloadButton != null) {
			downloadButton
					.setOnClickListener(new DownloadClickListener2(activity));
		}
	}

	/**
	 * Nulling the field here as well means the next show rebuilds the popup, even when the popup
	 * was not showing and dismiss fired no listener.
	 */
	public static void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * resId must name a string resource. If the title view is absent, nothing happens.
	 */
	private static void setTitleRes(final Activity activity, final int resId) {
		final TextView titleView = (TextView) activity
				.findViewById(R.id.market_top_title);
		if (titleView != null) {
			titleView.setText(activity.getString(resId));
		}
	}

	private static void setTitleText(final Activity activity,
			final String titleText) {
		final TextView titleView = (TextView) activity
				.findViewById(R.id.market_top_title);
		if (titleView != null) {
			if (titleText != null) {
				titleView.setText(titleText);
			}
		}
	}

	/**
	 * Builds the popup once and reuses it until it is dismissed. The item listeners are rebound on
	 * every show, so they start screens from the current activity.
	 */
	public static void showPopupMenu(final Activity activity,
			final View parentView) {
		// Built only when no popup exists. Since every dismissal resets the field, the next show
		// after a dismissal inflates a fresh layout.
		if (popupWindow == null) {
			final View popupMenuView = View.inflate(activity,
					R.layout.market_actionbar_pop, null);
			// Focus in touch mode lets the content view receive the Menu and Back key events that
			// PopupKeyListener handles.
			popupMenuView.setFocusableInTouchMode(true);
			popupMenuView.setOnKeyListener(new PopupKeyListener());
			popupMenuView.setOnTouchListener(new PopupTouchListener(
					popupMenuView));
			popupWindow = new PopupWindow(popupMenuView,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// Outside touches are enabled so that PopupTouchListener can answer them by
			// dismissing.
			popupWindow.setOutsideTouchable(true);
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Every dismissal path, including outside touches and keys, clears the shared
					// field so that null always means no popup.
					popupWindow = null;
				}
			});
		}

		if (popupWindow != null) {
			// Both entries must exist in the popup layout, since the found views are used without
			// checks.
			final TextView settingsText = (TextView) popupWindow
					.getContentView().findViewById(
							R.id.market_settings_manager);
			final TextView aboutText = (TextView) popupWindow.getContentView()
					.findViewById(R.id.market_about);
			settingsText.setOnClickListener(new SettingsClickListener(activity));
			aboutText.setOnClickListener(new AboutClickListener(activity));
		}

		final int[] location = new int[2];
		parentView.getLocationOnScreen(location);
		// Shows the popup right below parentView with no offset. update then applies the window's
		// current settings.
		popupWindow.showAsDropDown(parentView, 0, 0);
		popupWindow.update();
	}

	/**
	 * Shared by every activity that uses these helpers. At most one popup exists at a time.
	 */
	public static PopupWindow popupWindow;
}
