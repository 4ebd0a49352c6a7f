/*
 * Wires up the shared title bar of the market screens and the drop-down menu that the manager
 * button opens. The title text view (market_top_title) acts as the back control, and the search,
 * upgrade, download, manager and share views get click handlers that start the matching screens.
 * Each method looks its views up by id on the activity passed in, so it must run after that
 * activity's setContentView. The init, show and hide methods do nothing when their view is missing
 * from the layout, except initBackLayout, which requires market_backlayout to exist. The menu
 * popup is kept in one static field: showPopupWindow builds it lazily, setPopContentView points
 * its items at the activity now showing it, and every dismiss clears the field so the next show
 * inflates a fresh popup.
 */
package com.telmemex.assistant.mobile.market.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.base.NdAnalyticsActivity;
import com.telmemex.assistant.mobile.market.manage.SoftUpgradedActivity;
import com.telmemex.assistant.mobile.market.manage.download.DownloadActivity;
import com.telmemex.assistant.mobile.market.more.AboutActivity;
import com.telmemex.assistant.mobile.market.more.SettingsActivity;
import com.telmemex.assistant.mobile.market.search.SearchActivity;

public class ActionBar {
    /**
     * One menu popup is shared by every activity. It is built on the first show and reused until
     * it is dismissed or closePopupWindow runs, either of which sets this field to null, after
     * which the next show inflates a new one.
     */
    public static PopupWindow mPopupWindow;

    /**
     * Sets the title from a string resource, then wires the search, upgrade, manager and download
     * buttons in that order; a null activity makes the whole call a no-op.
     */
    public static void initTitleBar(final NdAnalyticsActivity activity, int titleRes, int isVisibleBack) {
        if (activity == null) {
            return;
        }
        initTitle(activity, titleRes);
        initSearch(activity);
        initUpdate(activity);
        initManager(activity);
        initDownLoad(activity);
    }

    /**
     * Same sequence as the resource overload, but with a literal title; a null title leaves
     * whatever text the layout already shows, because initTitleStr skips null.
     */
    public static void initTitleBar(final NdAnalyticsActivity activity, String title, int isVisibleBack) {
        if (activity == null) {
            return;
        }
        initTitle(activity, title);
        initSearch(activity);
        initUpdate(activity);
        initManager(activity);
        initDownLoad(activity);
    }

    /**
     * 初始化搜索键点击事件
     *
     * @param activity
     */
    public static void initSearch(final NdAnalyticsActivity activity) {
        // initRightSearchBtn binds this same market_search view, so whichever of the two runs last
        // owns the click listener.
        LinearLayout search = (LinearLayout) activity.findViewById(R.id.market_search);
        if (search != null) {
            search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, SearchActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 初始化软件升级键点击事件
     *
     * @param activity
     */
    public static void initUpdate(final NdAnalyticsActivity activity) {
        View updateLayout = activity.findViewById(R.id.market_update);
        if (updateLayout != null) {
            updateLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.startActivity(new Intent(activity, SoftUpgradedActivity.class));
                }
            });
        }
    }

    /**
     * 初始化下载管理键点击事件
     *
     * @param activity
     */
    public static void initDownLoad(final NdAnalyticsActivity activity) {
        View view = activity.findViewById(R.id.market_download);
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, DownloadActivity.class));
                }
            });
        }
    }

    /**
     * 初始化管理键点击事件
     *
     * @param activity
     */
    public static void initManager(final NdAnalyticsActivity activity) {
        // Held final so the click handler can pass this exact view to showPopupWindow as the
        // anchor under which the menu drops down.
        final View mMenu = activity.findViewById(R.id.market_manager);
        if (mMenu != null) {
            mMenu.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopupWindow(activity, mMenu);
                }
            });
        }
    }

    /**
     * 初始化返回按键
     *
     * @param activity
     */
    public static void initBackLayout(final Activity activity) {
        // Precondition: the layout must contain market_backlayout, since the result is used
        // without a null check; a click only finishes the activity, without hiding the keyboard as
        // the title-bar back does.
        View backLayout = activity.findViewById(R.id.market_backlayout);
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /**
     * 初始化返回按键，可添加监听器
     *
     * @param activity
     * @param listener
     */
    public static void initBackLayout(final Activity activity, View.OnClickListener listener) {
        // The given listener replaces the default finish entirely, so it must finish the activity
        // itself if that is wanted; passing null removes the click handler.
        View backLayout = activity.findViewById(R.id.market_backlayout);
        backLayout.setOnClickListener(listener);
    }

    /**
     * 显示更多点击菜单
     *
     * @param activity
     * @param v
     */
    public static void showPopupWindow(final Activity activity, View v) {
        // Any existing popup is reused, whether or not it is showing; only its item click targets
        // are rebound further down.
        if (mPopupWindow == null) {
            final View view = View.inflate(activity, R.layout.market_actionbar_pop, null);
            // Lets the popup content take focus, so this key listener receives MENU and BACK while
            // the focusable popup is up.
            view.setFocusableInTouchMode(true);
            view.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    final boolean uiOnKey;
                    // Only the release of MENU or BACK closes a showing menu, and returning true
                    // marks that key as handled; every other key goes on as unhandled.
                    if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                            && mPopupWindow != null && mPopupWindow.isShowing()) {
                        mPopupWindow.dismiss();
                        uiOnKey = true;
                    } else {
                        uiOnKey = false;
                    }
                    return uiOnKey;
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    final boolean uiOnTouch;
                    // Touch coordinates are relative to the content view, so a down event outside
                    // the rectangle from (0,0) up to (width, height) lies outside the menu; for
                    // example x = -5, or y equal to the height, dismisses it.
                    final int x = (int) event.getX();
                    final int y = (int) event.getY();

                    if ((event.getAction() == MotionEvent.ACTION_DOWN) && (mPopupWindow != null)
                            && ((x < 0) || (x >= view.getWidth()) || (y < 0) || (y >= view.getHeight()))) {
                        mPopupWindow.dismiss();
                        uiOnTouch = true;
                    } else if ((event.getAction() == MotionEvent.ACTION_OUTSIDE) && (mPopupWindow != null)) {
                        mPopupWindow.dismiss();
                        uiOnTouch = true;
                    } else {
                        // Any other event falls back to the view's default touch handling.
                        uiOnTouch = view.onTouchEvent(event);
                    }
                    return uiOnTouch;
                }
            });
            mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A focusable popup takes key focus from the activity, which the key listener above
            // relies on to close the menu on MENU or BACK.
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    mPopupWindow = null;
                }
            });
        }

        // Rebinding on every show matters because a reused popup may have been built by another
        // activity, and its items must start screens from the current one.
        setPopContentView(activity);
        final int[] pos = new int[2];
        v.getLocationOnScreen(pos);// 获取控件在屏幕的位置坐标
        // Zero offsets place the menu directly below the anchor's bottom-left corner; update()
        // then applies the current settings to the window being shown.
        mPopupWindow.showAsDropDown(v, 0, 0);
        mPopupWindow.update();
    }

    /**
     * Precondition: the popup layout contains both market_settings_manager and market_about. Each
     * item closes the menu before starting its screen, which also clears the shared field.
     */
    public static void setPopContentView(final Activity activity) {
        if (mPopupWindow != null) {
            TextView settingsManager = (TextView) mPopupWindow.getContentView().findViewById(R.id.market_settings_manager);
            TextView about = (TextView) mPopupWindow.getContentView().findViewById(R.id.market_about);
            settingsManager.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopupWindow();
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                }
            });
            about.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closePopupWindow();
                    activity.startActivity(new Intent(activity, AboutActivity.class));
                }
            });
        }
    }

    /**
     * Safe to call when no popup exists. Like the dismiss in togglePopup, this discards the
     * window.
     */
    public static void closePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        mPopupWindow = null;
    }

    /**
     * Invoked by the title-bar back click after the keyboard is hidden; that click never finishes
     * the activity itself, so an implementation decides whether to call finish.
     */
    public interface OnBackListener {

        /**
         * finish 之前的扩展
         */
        public void onBackFinish();

    }

    /**
     * 初始化标题栏
     *
     * @param activity
     * @param titleId  注意，必须是能够作为id的string
     */
    public static void initTitle(final Activity activity, int titleId) {
        // 先设置默认的事件
        initBackBtn(activity);
        // The back handler and the title text use the same market_top_title view, so tapping the
        // title text acts as back.
        initTitleStr(activity, titleId);
    }

    /**
     * 初始化标题栏
     *
     * @param activity
     * @param title
     */
    public static void initTitle(final Activity activity, String title) {
        // 先设置默认的事件
        initBackBtn(activity);
        initTitleStr(activity, title);
    }

    /**
     * 初始化标题栏，可以扩展{@link OnBackListener}
     *
     * @param activity
     * @param titleId  必须是能够作为id的string
     * @param listener
     */
    public static void initTitle(final Activity activity, int titleId, OnBackListener listener) {
        // 先设置默认的事件
        initBackBtn(activity, listener);
        initTitleStr(activity, titleId);
    }

    /**
     * 初始化标题栏，可以扩展{@link OnBackListener}
     *
     * @param activity
     * @param title
     * @param listener
     */
    public static void initTitle(final Activity activity, String title, OnBackListener listener) {
        // 先设置默认的事件
        initBackBtn(activity, listener);
        initTitleStr(activity, title);
    }

    /**
     * 初始化返回事件，会关闭输入法
     *
     * @param activity
     */
    private static void initBackBtn(final Activity activity) {
        // The title text view doubles as the back button; a click hides the keyboard while the
        // activity's window is still valid, then finishes.
        TextView backBtn = (TextView) activity.findViewById(R.id.market_top_title);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeInputMethod(activity);
                    activity.finish();
                }
            });
        }
    }

    /**
     * 初始化返回事件，可以扩展{@link OnBackListener}回调事件，默认会关闭键盘
     *
     * @param activity
     * @param listener
     */
    private static void initBackBtn(final Activity activity, final OnBackListener listener) {
        TextView backBtn = (TextView) activity.findViewById(R.id.market_top_title);
        if (backBtn != null) {
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeInputMethod(activity);
                    // With a null listener the click only hides the keyboard and the screen stays
                    // open.
                    if (listener != null) {
                        listener.onBackFinish();
                    }
                }
            });
        }
    }

    /**
     * 关闭软键盘
     *
     * @param activity
     */
    private static void closeInputMethod(final Activity activity) {
        // The focused view's window token tells the input method which window to hide input for;
        // with no focused view there is nothing to hide.
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager.isActive()) {
                inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }

    }

    /**
     * 初始化右边的分享按钮
     *
     * @param activity
     * @param rightShareListener
     */
    public static void initRightShareBtn(final Activity activity, View.OnClickListener rightShareListener) {
        // Shows the share view and sets its handler; hideRightShareBtn and showRightShareBtn later
        // change only the visibility and keep this listener.
        LinearLayout shareLayout = (LinearLayout) activity.findViewById(R.id.market_share);
        if (shareLayout != null) {
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(rightShareListener);
        }
    }

    public static void hideRightShareBtn(final Activity activity) {
        View shareLayout = activity.findViewById(R.id.market_share);
        if (shareLayout != null) {
            shareLayout.setVisibility(View.GONE);
        }
    }

    public static void showRightShareBtn(final Activity activity) {
        View shareLayout = activity.findViewById(R.id.market_share);
        if (shareLayout != null) {
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化右边的搜索按钮
     *
     * @param activity
     * @param rightSearchListener
     */
    public static void initRightSearchBtn(final Activity activity, View.OnClickListener rightSearchListener) {
        // Also makes the search view visible; run after initTitleBar, it replaces the default
        // SearchActivity handler with the given listener.
        LinearLayout searchLayout = (LinearLayout) activity.findViewById(R.id.market_search);
        if (searchLayout != null) {
            searchLayout.setVisibility(View.VISIBLE);
            searchLayout.setOnClickListener(rightSearchListener);
        }
    }

    /**
     * 初始化标题栏文字
     *
     * @param activity
     * @param titleId  注意，必须是能够作为id的string
     */
    private static void initTitleStr(Activity activity, int titleId) {
        TextView status = (TextView) activity.findViewById(R.id.market_top_title);
        if (status != null) {
            // Unlike the String overload there is no null case here; an id that is not a string
            // resource makes getString throw.
            status.setText(activity.getString(titleId));
        }
    }

    /**
     * 初始化标题栏文字
     *
     * @param activity
     * @param title
     */
    private static void initTitleStr(Activity activity, String title) {
        TextView status = (TextView) activity.findViewById(R.id.market_top_title);
        if (status != null && title != null) {
            status.setText(title);
        }
    }

    /**
     * A dismiss here also discards the window. The cast requires market_manager to be a Button,
     * while initManager accepts any View.
     */
    public static void togglePopup(final Activity ctx) {
        // A showing menu is closed; otherwise, including a popup that is built but hidden, the
        // menu is shown under market_manager when that view exists.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            Button mMenu = (Button) ctx.findViewById(R.id.market_manager);
            if (mMenu != null) {
                showPopupWindow(ctx, mMenu);
            }
        }

    }

}
