/*
 * Coordinates APK downloads for the market screens and decides what each app's action button shows
 * and does. A start request passes a mobile-data size check; download() then registers a
 * DownloadTask in the static active list, and a background thread hands the job to the app's
 * FORWARD_SERVICE by intent. Pause, continue and cancel send further intents keyed by the same
 * resource id. The service's progress comes back through updateProgressUI, which moves tasks
 * between the active and finished lists and records button states in mStateCache. getBtnState
 * derives a state from tasks, installed packages and the update map; setText renders that state
 * and setBtnAction acts on it.
 */
package com.nd.hilauncherdev.webconnect.downloadmanage.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dynamic.plugin.PluginActivity;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.activity.customdialog.SystemAlertDialog;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.bean.ItemType;
import com.telmemex.assistant.mobile.market.bean.WarnBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.business.SoftBusiness;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.data.ResourceType;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.SoftBaseInfoView;
import com.telmemex.assistant.mobile.market.download.ApkCache;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.download.ResourceUtility;
import com.telmemex.assistant.mobile.market.net.FetchBeanHandler;
import com.telmemex.assistant.mobile.market.net.FetchDataHelper;
import com.telmemex.assistant.mobile.market.pandaimage.BitmapFetchHelper;
import com.telmemex.assistant.mobile.market.pandaimage.ImageCache;
import com.telmemex.assistant.mobile.market.util.android.PdStatisticsUtil;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.util.android.TipUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the task lists, the state cache and the reDown flag are shared by
 * every caller in the process.
 */
public class ServerUtil {

    public final static String ACTION_PROGRESS_CHANGED = "com.dianxinos.dxhome_APK_DOWNLOAD_STATE";
    /**
     * Tasks the service is still working on, in insertion order; addTask appends, and findTask
     * returns the first entry whose resource id matches, so a duplicate id added later is
     * shadowed.
     */
    static List<DownloadTask> downloadTasklist = new ArrayList<DownloadTask>();

    /**
     * Tasks that reached the finished state in updateProgressUI (code 3); they stay here until a
     * later code 2 for the same id removes them, and findFinishTask and findFinishTaskByPkgName
     * search it.
     */
    static List<DownloadTask> finishTasklist = new ArrayList<DownloadTask>();
    /**
     * Prefix joined to a resource id to form the key used both as the task's resource id and as
     * the service's identification extra, e.g. resId 123 gives "91MARKET_RESID_123".
     */
    public static final String APP_DOWNLOAD_KEY_PRE = "91MARKET_RESID_";

    /**
     * Sent as the fileType extra so the service treats the job as an APK.
     */
    private static final int DOWNLOAD_TYPE_APK = 0;
    public static String SMART_UPGRADE = "1";

    /**
     * Passed to the download statistics call when a download finishes in updateProgressUI.
     */
    public static String NORMAL_UPGRADE = "0";

    /**
     * Opaque green ARGB text colour for the smart-upgrade label on a plain Button; a
     * ProgressButton uses its own smart_update_text_color instead.
     */
    private static final int SMART_UPGRADE_COLOR = 0xFF008000;
    /**
     * Opaque grey text colour for the disabled upgrading, checking and installing states.
     */
    private static final int GRAY_COLOR = 0xFF999999;

    public static boolean showSettingsRedPoint = false;

    /**
     * Last known button state per key. getBtnState stores under AppBean.identifier and
     * getBtnStateFromCache reads that key, while updateProgressUI stores under its id argument,
     * the same string it matches against task resource ids.
     */
    private static Map<String, Integer> mStateCache = new HashMap<String, Integer>();
    /**
     * Set while a download-button tap is being handled on the warning path, so a second tap in
     * that window returns at once; every exit of that path clears it.
     */
    static boolean reDown = false;

    /**
     * Rebuilds the bean from the parsed download URL, so apart from downloadUrl the fields used
     * later (name, version, resId, size) come from the AppBean(UrlParse) constructor, not from
     * info. Does nothing for a null context.
     */
    public static void startDownloadTask(Context ctx, AppBean info) {
        if (ctx != null) {
            UrlParse urlParse = new UrlParse(info.downloadUrl);
            final AppBean downloadInfo = new AppBean(urlParse);
            downloadInfo.downloadUrl = info.downloadUrl;
            // judgeWifi returns false when it has shown the large-file dialog instead; that
            // dialog's download button calls download itself.
            if (judgeWifi(ctx, downloadInfo)) {
                download(ctx, downloadInfo);
            }
        }
    }

    /**
     * Same flow as the AppBean overload, for when only a URL is at hand.
     */
    public static void startDownloadTask(Context ctx, String downloadUrl) {
        if (ctx != null) {
            UrlParse urlParse = new UrlParse(downloadUrl);
            final AppBean downloadInfo = new AppBean(urlParse);
            downloadInfo.downloadUrl = downloadUrl;
            if (judgeWifi(ctx, downloadInfo)) {
                download(ctx, downloadInfo);
            }
        }
    }

    /**
     * Work item built by download(); all four fields must be set before the thread starts, since
     * run() reads them without checks.
     */
    static class DownloadRunnable implements Runnable {
        public Context ctx;
        public AppBean info;
        public DownloadTask task;
        public String savedName;

        @Override
        public void run() {
            // Resolves any redirect before the URL is handed to the service; this runs on the
            // thread created in download(), so it and the icon fetch below don't block the caller.
            String downloadUrl = task.getRedirectUrl(ctx, task.getDownloadUrl());
            // The icon path is the image directory plus the cache key for the logo URL, the same
            // path passed as iconPath so the service can use the local file.
            String iconPath = SystemConst.IMAGE_DIR + ImageCache.getKeyByUrl(task.getLogoUrl());
            File file = new File(iconPath);
            // Fetches the logo only when it isn't cached on disk yet.
            if (!file.exists()) {
                BitmapFetchHelper.downloadBitmap(ctx, task.logoUrl);
            }
            // The action is the app's package name plus ".FORWARD_SERVICE", and setPackage limits
            // delivery to this app; pause, continue and cancel use the same target.
            Intent intent = new Intent(ctx.getPackageName() + ".FORWARD_SERVICE");
            intent.setPackage(ctx.getPackageName());
            // Must equal the task's resource id set in download(), because pause, continue and
            // cancel identify the job by task.getResourceId().
            intent.putExtra("identification", APP_DOWNLOAD_KEY_PRE + info.resId);
            intent.putExtra("fileType", DOWNLOAD_TYPE_APK);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("title", info.name);
            // savedDir plus savedName gives the same path stored on the task by download().
            intent.putExtra("savedDir", ItemType.SOFT.getFileDirPath());
            intent.putExtra("savedName", savedName);
            intent.putExtra("iconPath", iconPath);
            intent.putExtra("totalSize", info.fSize);
            ctx.startService(intent);
        }
    }

    /**
     * Returns true when the download may start now. On Wi-Fi it always does. On mobile data the
     * preferred limit in megabytes is converted to bytes and compared with fSize; a confirmation
     * dialog is shown and false returned only when the file is at least that large and the
     * large-file notice is enabled.
     */
    private static boolean judgeWifi(final Context ctx, final AppBean info) {
        boolean acceptWifi = true;
        boolean isNotify = false;
        if (!TelephoneUtil.isWifiEnable(ctx)) {
            isNotify = PreferenceUtil.getBoolean(ctx, "NOTIFY_LARGE_WITHOUT_WIFI",
                    PreferenceUtil.DEFAULT_NOTIFY_LARGE_FILE_WITHOUT_WIFI);
            // Worked example: a stored limit of 10 gives 10 × 1048576 = 10485760 bytes; a
            // 20000000-byte file fails the check, and a 5000000-byte one passes.
            float gprsDownloadMaxSize = 1024 * 1024 * PreferenceUtil.getFloat(ctx, "GPRS_DOWNLOAD_MAXSIZE",
                    PreferenceUtil.DEFAULT_GPRS_DOWNLOAD_MAXSIZE);
            acceptWifi = (gprsDownloadMaxSize > info.fSize);
            // An oversized file with the notice turned off still returns true, so the download
            // proceeds without asking.
            if (!acceptWifi && isNotify) {
                String promptTip = String.format(ctx.getResources().getString(R.string.market_download_tip_title),
                        info.name);
                // Clears any pending tip before the dialog appears.
                TipUtil.cancelTip();
                showLargeFileInGPRSDialog(ctx, promptTip, info);
                return false;
            } else {
                return true;
            }
        }

        return true;
    }

    /**
     * Only the download button acts; cancel closes the dialog and nothing is queued.
     */
    public static void showLargeFileInGPRSDialog(final Context ctx, String tip, final AppBean info) {
        new SystemAlertDialog.Builder(ctx).setTitle(R.string.market_common_prompt).setMessage(tip)
                .setPositiveButton(R.string.market_download_tip_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Calls download directly, skipping judgeWifi so the user is not asked
                        // twice.
                        download(ctx, info);
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.market_common_cancel, null).create().show();
    }

    /**
     * Registers the task in the active list on the calling thread, before the worker runs, so
     * findTask and getBtnState already report it as downloading while the redirect and icon are
     * still being fetched.
     */
    private static void download(final Context ctx, final AppBean info) {
        UrlParse urlParse = new UrlParse(info.downloadUrl);
        // Example: name "Foo", versionName "1.2" and resId "123" give "Foo_1.2_123.apk", placed in
        // the soft-item directory.
        String savedName = info.name + "_" + info.versionName + "_" + info.resId + ".apk";
        DownloadTask task = new DownloadTask(urlParse);
        task.setPath(ItemType.SOFT.getFileDirPath() + savedName);
        // This key links the local task to the service job and to the button of the matching
        // AppBean.
        task.setResourceId(APP_DOWNLOAD_KEY_PRE + info.resId);
        // addTask also marks the task downloading and fires the list-update event.
        addTask(task);
        DownloadRunnable downloadRunnable = new DownloadRunnable();
        downloadRunnable.ctx = ctx;
        downloadRunnable.info = info;
        downloadRunnable.task = task;
        downloadRunnable.savedName = savedName;
        // A new plain thread per download; nothing joins or tracks it afterwards.
        Thread thread = new Thread(downloadRunnable);
        thread.start();
    }

    /** 暂停下载 */
    public static void pauseDownloadTask(Context ctx, DownloadTask task) {
        // Only a PluginActivity context records the fixed statistics event; other contexts skip
        // it.
        if (ctx instanceof PluginActivity) {
            PluginActivity pa = (PluginActivity) ctx;
            pa.submitEvent(ctx, 63101503, "sd");
        }

        // The state is changed and listeners are told before the intent goes out, so the UI shows
        // paused without waiting for the service to report back.
        task.state = DownloadTask.STATE_PAUSED;
        task.fireStateChangeEvent();
        Intent intent = new Intent(ctx.getPackageName() + ".FORWARD_SERVICE");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("identification", task.getResourceId());
        intent.putExtra("operation", "pause");
        ctx.startService(intent);
    }

    /** 继续下载 */
    public static void continueDownloadTask(Context ctx, DownloadTask task) {
        // Marks the task downloading and notifies listeners first, then asks the service to
        // continue the job with this resource id.
        task.state = DownloadTask.STATE_DOWNLOADING;
        task.fireStateChangeEvent();
        Intent intent = new Intent(ctx.getPackageName() + ".FORWARD_SERVICE");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("identification", task.getResourceId());
        intent.putExtra("operation", "continue");
        ctx.startService(intent);
    }

    /** 取消下载 */
    public static void cancelDownloadTask(final Context ctx, DownloadTask task) {
        // Unlike pause and continue, no state change event is fired here; deleteTask adds that
        // event after calling this.
        downloadTasklist.remove(task);
        Intent intent = new Intent(ctx.getPackageName() + ".FORWARD_SERVICE");
        intent.setPackage(ctx.getPackageName());
        intent.putExtra("identification", task.getResourceId());
        intent.putExtra("operation", "cancel");
        ctx.startService(intent);

    }

    /** 设置下载或升级或安装按钮状态、文本信息 */
    public static void setBtnText(Context context, final AppBean info, Button btn) {
        // Always recomputes the state from disk, packages and tasks, which also refreshes the
        // cache and info.state.
        int btnState = getBtnState(context, info);
        setText(info, btn, btnState);
    }

    /**
     * Uses the cached state and falls back to the plain download label when the identifier has no
     * entry yet, avoiding the file and package lookups of getBtnState.
     */
    public static void setBtnTextFromCache(Context context, final AppBean info, Button btn) {
        int btnState = getBtnStateFromCache(context, info);
        if (btnState == -1)
            btnState = AppBean.BUTTON_DOWNLOAD_STATE;

        setText(info, btn, btnState);
    }

    /**
     * Returns -1 when nothing is cached; on a hit it also copies the state into info.state so
     * later code sees the same value.
     */
    static int getBtnStateFromCache(Context mContext, final AppBean info) {
        Integer cachedState = mStateCache.get(info.identifier);
        if (cachedState != null) {
            info.state = cachedState;
            return cachedState;
        }

        return -1;
    }

    /** 根据按钮状态执行对应操作，并刷新按钮 */
    public static void setBtnAction(final Context ctx, final AppBean info, Button btn) {
        // The action follows the freshly computed state, not whatever label the button currently
        // shows.
        int state = getBtnState(ctx, info);
        try {
            switch (state) {
                case AppBean.BUTTON_INSTALLED_STATE:
                    ResourseApplyUtil.runApplication(ctx, info.identifier);
                    break;
                case AppBean.BUTTON_PAUSE:
                case AppBean.BUTTON_ERROR:
                    // Resetting the counter makes the no-network tip show again on the next
                    // failure now that the network is back.
                    if (TelephoneUtil.isNetworkAvailable(ctx)) {
                        // 网络可用时，无网络提示强制再弹一次
                        DownloadMgr.indexOfNonetTip = 0;
                    }
                    // A missing task, for example one removed after a cancel, makes the tap a
                    // no-op for these states.
                    DownloadTask t = findTask(APP_DOWNLOAD_KEY_PRE + info.resId);
                    if (t != null)
                        continueDownloadTask(ctx, t);
                    break;
                case AppBean.BUTTON_DOWNLOADING_STATE:
                    t = findTask(APP_DOWNLOAD_KEY_PRE + info.resId);
                    if (t != null)
                        pauseDownloadTask(ctx, t);
                    break;
                case AppBean.BUTTON_INSTALL_STATE:
                    AppStateBusiness.installClick(ctx, info);
                    break;
                case AppBean.BUTTON_UPDATE_STATE:
                case AppBean.BUTTON_SMART_UPGRADE:
                    AppStateBusiness.updateClick(ctx, info);
                    break;
                // Paid items go through the purchase flow instead of a direct download; the URL is
                // parsed with iniUrl rather than the constructor.
                case AppBean.BUTTON_PAY_STATE:
                    SoftBusiness mSoftBusiness = new SoftBusiness(ctx);
                    UrlParse downloadUrlParse = new UrlParse();
                    downloadUrlParse.iniUrl(info.downloadUrl);
                    mSoftBusiness.payDownload(downloadUrlParse, null);
                    break;
                // Both error states only open a dialog here; the task itself changes when the user
                // picks an option.
                case AppBean.BUTTON_APK_ERROR:
                    apkErrorOperate(ctx, info.resId);
                    break;
                case AppBean.BUTTON_NO_SPACE:
                    noSpaceErrorOperate(ctx, info.resId);
                    break;
                case AppBean.BUTTON_DOWNLOAD_STATE:
                    // Ignores repeated taps while an earlier tap on this path is still pending;
                    // the return also skips the button refresh at the end.
                    if (reDown) {
                        return;
                    }
                    reDown = true;
                    // Items flagged with warn fetch warning details first and may ask the user
                    // before the download starts.
                    if (info.warn) {

                        // Created on the calling thread, so its messages arrive on that thread's
                        // looper. Message 0 is sent when the warning flow ends; on API level above
                        // 8 the exception thrown here escapes the nested Looper.loop() started
                        // below and ends it.
                        final Handler handler = new Handler() {

                            @Override
                            public void handleMessage(Message mesg) {
                                if (TelephoneUtil.getApiLevel() > 8) {
                                    throw new RuntimeException();
                                }
                            }

                        };

                        // Shows a waiting indicator until the request succeeds or fails; both
                        // paths cancel it.
                        WaitingView.showProgress(ctx);
                        // 获取警告的条目
                        FetchDataHelper.request(ctx, UrlManager.getWarnInfoUrl(info.resId),
                                new FetchBeanHandler<WarnBean>() {

                                    @Override
                                    protected WarnBean parseData(JSONObject json) throws JSONException {
                                        WarnBean warnBean = new WarnBean();
                                        warnBean.initDataFormJSONObject(json);
                                        return warnBean;
                                    }

                                    @Override
                                    protected void onSuccess(WarnBean warnBean) {
                                        boolean needAlert = false;
                                        if (!warnBean.warnCategorys.isEmpty()) {
                                            ScrollView scroller = new ScrollView(ctx);
                                            scroller.setLayoutParams(new ViewGroup.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                            LinearLayout confirmContetLayout = new LinearLayout(ctx);
                                            confirmContetLayout.setOrientation(LinearLayout.VERTICAL);
                                            confirmContetLayout.setLayoutParams(new ViewGroup.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                            // Padding values are raw pixels, as are the item
                                            // margins below.
                                            confirmContetLayout.setPadding(10, 0, 10, 0);
                                            scroller.addView(confirmContetLayout);

                                            int commTextsize = 14;
                                            String result = String.format(ctx.getResources().getString(
                                                    R.string.market_download_notify_confirm), info.name);
                                            TextView confirm = new TextView(ctx);
                                            confirm.setText(result);
                                            confirm.setTextColor(Color.BLACK);
                                            confirm.setTextSize(commTextsize);
                                            confirm.setLayoutParams(new ViewGroup.LayoutParams(
                                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                                            confirmContetLayout.addView(confirm);

                                            // 初始化对应confirm例表中的view
                                            List<WarnBean.WarnItem> items = null;
                                            TextView tv = null;
                                            LinearLayout.LayoutParams lp = null;

                                            // Ad items show only the title, indented 40 px under a
                                            // category header formatted by SoftBaseInfoView; null
                                            // items are skipped.
                                            WarnBean.WarnCategory adCategory = warnBean.warnCategorys.get("ad");
                                            if (adCategory != null && adCategory.state != 0) {
                                                needAlert = true;
                                                TextView mAdInfoText = new TextView(ctx);
                                                SoftBaseInfoView.formatWarnCateTextView(mAdInfoText,
                                                        adCategory, 12, 10, 10, 0, 5);
                                                confirmContetLayout.addView(mAdInfoText);
                                                items = adCategory.warnItems;
                                                for (WarnBean.WarnItem item : items) {
                                                    if (item != null) {
                                                        tv = new TextView(ctx);
                                                        tv.setText(item.title);
                                                        tv.setTextColor(Color.BLACK);
                                                        tv.setTextSize(commTextsize);
                                                        lp = new LinearLayout.LayoutParams(
                                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                                        lp.setMargins(40, 0, 0, 0);
                                                        tv.setLayoutParams(lp);

                                                        confirmContetLayout.addView(tv);
                                                    }
                                                }
                                            }

                                            // Each privacy item adds a second line, in text size
                                            // 13, with the item's context under its title; both
                                            // lines share the same indented layout params.
                                            WarnBean.WarnCategory privacyCategory = warnBean.warnCategorys
                                                    .get("privacy");
                                            if (privacyCategory != null && privacyCategory.state != 0) {
                                                needAlert = true;
                                                TextView mWarnPermissionText = new TextView(ctx);
                                                SoftBaseInfoView.formatWarnCateTextView(mWarnPermissionText,
                                                        privacyCategory, 12, 10, 10, 0, 5);
                                                confirmContetLayout.addView(mWarnPermissionText);
                                                items = privacyCategory.warnItems;
                                                for (WarnBean.WarnItem item : items) {
                                                    if (item != null) {
                                                        tv = new TextView(ctx);
                                                        tv.setTextColor(Color.BLACK);
                                                        tv.setTextSize(commTextsize);
                                                        tv.setText(item.title);
                                                        lp = new LinearLayout.LayoutParams(
                                                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                                                LinearLayout.LayoutParams.WRAP_CONTENT);
                                                        lp.setMargins(40, 0, 0, 0);
                                                        tv.setLayoutParams(lp);
                                                        confirmContetLayout.addView(tv);

                                                        tv = new TextView(ctx);
                                                        tv.setText(item.context);
                                                        tv.setTextColor(Color.BLACK);
                                                        tv.setTextSize(13);
                                                        tv.setLayoutParams(lp);
                                                        confirmContetLayout.addView(tv);
                                                    }
                                                }
                                            }

                                            // Recomputes the decision from both categories, so a
                                            // dialog is shown only when at least one is flagged.
                                            if ((adCategory == null || adCategory.state == 0)
                                                    && (privacyCategory == null || privacyCategory.state == 0)) {
                                                needAlert = false;
                                            }

                                            if (needAlert) {
                                                final SystemAlertDialog dialog = new SystemAlertDialog.Builder(
                                                        ctx)
                                                        .setTitle(R.string.market_download_notify_title)
                                                        .setIcon(R.drawable.market_download_notify_icon)
                                                        .setView(scroller)
                                                        .setPositiveButton(R.string.market_download_confirm_ok,
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog,
                                                                            int which) {
                                                                        // Goes through startDownloadTask again, so the
                                                                        // mobile-data size check can still show its own
                                                                        // dialog.
                                                                        startDownloadTask(ctx, info);
                                                                    }
                                                                })
                                                        .setNegativeButton(R.string.market_notice_dialog_negative_btn,
                                                                null).create();
                                                // The dismiss listener is attached after show();
                                                // dismissal by either button releases the nested
                                                // loop and clears reDown, while the download itself
                                                // starts only from the positive button.
                                                dialog.show();
                                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                                    public void onDismiss(DialogInterface dialog) {
                                                        handler.sendEmptyMessage(0);
                                                        reDown = false;
                                                    }
                                                });
                                            }
                                        }
                                        // Covers both an empty warning map and categories that are
                                        // all unflagged.
                                        if (!needAlert) {
                                            startDownloadTask(ctx, info);
                                            handler.sendEmptyMessage(0);
                                            reDown = false;
                                        }

                                        // Reached on every success path, including when the dialog
                                        // stays open.
                                        WaitingView.cancelProgress();

                                        super.onSuccess(warnBean);
                                    }

                                    @Override
                                    protected void onFailed(int errorCode, Throwable e) {
                                        startDownloadTask(ctx, info);
                                        WaitingView.cancelProgress();
                                        handler.sendEmptyMessage(0);
                                        reDown = false;
                                        super.onFailed(errorCode, e);
                                    }
                                });

                        // Only on API level above 8 does the call wait: the handler's exception
                        // ends the loop, and the catch turns it into a return that skips the final
                        // refresh. On older levels the method continues straight away while the
                        // request runs.
                        int sdk = TelephoneUtil.getApiLevel();
                        if (sdk > 8) {
                            try {
                                Looper.getMainLooper();
                                // Looper.loop() runs the calling thread's message loop in place,
                                // so the request callbacks and the dialog are processed while
                                // setBtnAction is still on the stack.
                                Looper.loop();
                            } catch (Exception e1) {
                                return;
                            }
                        }

                    } else {
                        // Without a warning the download starts directly, and the guard is cleared
                        // straight away.
                        startDownloadTask(ctx, info);
                        reDown = false;
                    }

                    break;
                // Any state not listed above, such as installing, upgrading or checking, also
                // triggers startDownloadTask.
                default:
                    startDownloadTask(ctx, info);
                    break;
            }

            // Recomputes after the action so the button reflects, for example, a task just added
            // by download().
            info.state = getBtnState(ctx, info);
            if (btn != null) {
                setBtnText(ctx, info, btn);
            }
        } catch (Exception e) {
            // Any exception from the actions above is only printed; the button is then left as it
            // was.
            e.printStackTrace();
        }

    }

    /**
     * sd卡空间不足时操作（弹出菜单）
     */
    public static void noSpaceErrorOperate(final Context ctx, final String resId) {
        // Does nothing when no active task has this resource id.
        final DownloadTask task = findTask(APP_DOWNLOAD_KEY_PRE + resId);
        if (task != null) {
            // The bytes still needed are the total size minus the bytes loaded; e.g. 50 MB minus
            // 20 MB shows 30 MB in the message.
            String need = Formatter.formatFileSize(ctx, task.getSize() - task.getLoadSize());
            new SystemAlertDialog.Builder(ctx)
                    .setTitle(R.string.market_common_prompt)
                    .setMessage(
                            String.format(ctx.getResources().getString(R.string.market_no_space_error), need))
                    .setPositiveButton(R.string.market_manager_space, new DialogInterface.OnClickListener() {

                        // Opens the system application-management screen in a new task so the user
                        // can free space; a failure to start it is only printed.
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.MAIN");
                                intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // Writes the private mShowing field declared on the dialog class's
                                // superclass through reflection; any failure, such as the field
                                // not being there, is only printed.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, false); // false使dialog不消失
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNeutralButton(R.string.market_continue_download, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // Resumes the same task object before closing the dialog.
                            task.resume();
                            dialog.dismiss();
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true); // true使dialog消失
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton(R.string.market_common_cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog; the task stays in its no-space state.
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();

                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true); // true使dialog消失
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }).create().show();
        }
    }

    /**
     * 文件错误时操作（弹出菜单）
     */
    public static void apkErrorOperate(final Context ctx, final String resId) {
        // Shown only when an active task exists for this resource id; otherwise the tap does
        // nothing.
        final DownloadTask task = findTask(APP_DOWNLOAD_KEY_PRE + resId);
        if (task != null) {
            new SystemAlertDialog.Builder(ctx).setTitle(R.string.market_common_prompt)
                    .setMessage(R.string.market_apk_error_operate)
                    .setPositiveButton(R.string.market_apk_error_try_install, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The temporary file name is the task's file name under
                            // SystemConst.TMP_FILE.
                            File tmpFile = new File(SystemConst.TMP_FILE + new File(task.getPath()).getName());
                            ResourseApplyUtil.installApplication(ctx, tmpFile, null);
                        }
                    }).setNeutralButton(R.string.market_apk_error_redown, new DialogInterface.OnClickListener() {

                        // Deletes both the temporary file and the saved file before retrying, so
                        // the new download starts from nothing; the delete results are not
                        // checked.
                        public void onClick(DialogInterface dialog, int which) {
                            File tmpFile = new File(SystemConst.TMP_FILE + new File(task.getPath()).getName());
                            tmpFile.delete();
                            new File(task.getPath()).delete();
                            // 删除文件后重新下载
                            task.retry();
                        }
                    }).setNegativeButton(R.string.market_common_cancel, null).create().show();

        }
    }

    /**
     * 获取下载或升级或安装按钮状态
     */
    public static int getBtnState(Context mContext, final AppBean info) {
        // Looks for an already downloaded APK for this name, version and resource id.
        File file = ResourceUtility.searchApk(info.name, info.versionName, info.resId);
        PackageInfo packageInfo = ResourseApplyUtil.getPackageInfo(mContext, info.identifier);
        boolean installed = packageInfo != null;
        // The installed package's versionCode, or 0 when the app is not installed.
        int localVerisonCode = packageInfo != null ? packageInfo.versionCode : 0;
        // Apps that have a pending update, keyed by package identifier.
        Map<String, InstalledAppBean> map = InstalledAppUpdate.getMap();
        int state = AppBean.BUTTON_DOWNLOAD_STATE;
        // 1、该下载任务是否存在下载列表里
        DownloadTask t = findTask(APP_DOWNLOAD_KEY_PRE + info.resId);
        // 检查rootInstall队列状态与DownloadTask状态
        if (ResourseApplyUtil.installWithRootQueue.containsKey(info.identifier)) {
            // A root install in progress wins over every other state.
            state = AppBean.BUTTON_INSTALL_ING; // 正在安装
        } else if (t != null) {
            // An active task decides the state next: APK error, no space, upgrading and checking
            // map to their own states, paused maps to pause, net or file error maps to error, and
            // any other task state, including waiting, counts as downloading.
            if (t.getState() == DownloadTask.STATE_APK_ERROR) { // 文件错误
                state = AppBean.BUTTON_APK_ERROR;
            } else if (t.getState() == DownloadTask.STATE_NO_SPACE_ERROR) {
                state = AppBean.BUTTON_NO_SPACE;
            } else if (t.getState() == DownloadTask.STATE_APK_UPGRADING) {
                state = AppBean.BUTTON_UPGRADE_ING; // 升级中
            } else if (t.getState() == DownloadTask.STATE_NPK_CHECK) {
                state = AppBean.BUTTON_CHECKING;
            } else if (t.getState() == DownloadTask.STATE_PAUSED) {
                state = AppBean.BUTTON_PAUSE;
            } else if (t.getState() == DownloadTask.STATE_NET_ERROR || t.getState() == DownloadTask.STATE_FILE_ERROR) {
                state = AppBean.BUTTON_ERROR;
            } else {
                state = AppBean.BUTTON_DOWNLOADING_STATE;
            }
        } else {
            // Without a task, free items check for a local APK first, then for an update, then for
            // an installed package; if none applies, the state stays download.
            if (info.isFree()) {
                int versionCode = 0;
                try {
                    // A server version that does not parse stays 0, so only the update map can
                    // then mark an update.
                    versionCode = Integer.valueOf(info.versionCode);
                } catch (Exception e) {
                }
                // 归档有资源，但（本地没有安装 或 有但metas更新库中有）
                if (file != null && file.exists() && (!installed || map.containsKey(info.identifier))) {
                    // An existing APK file is offered for install when the app is not installed,
                    // or when an update is pending for it.
                    state = AppBean.BUTTON_INSTALL_STATE; // 安装
                } else if (installed
                        && (map.containsKey(info.identifier) || (localVerisonCode != 0 && localVerisonCode < versionCode))) {

                    // Example: installed version 5, server "7" and no entry in the update map give
                    // an update. It is a smart upgrade if either the map entry's or the bean's
                    // incSize is non-empty and not "0", e.g. "123456"; otherwise it is a normal
                    // update.
                    String incSize = "";
                    if (map.get(info.identifier) != null) {
                        incSize = map.get(info.identifier).incSize;
                    }
                    // && binds tighter than ||, so this reads as (map incSize set and not "0") or
                    // (bean incSize set and not "0").
                    if (!TextUtils.isEmpty(incSize) && !"0".equals(incSize) || !TextUtils.isEmpty(info.incSize)
                            && !"0".equals(info.incSize)) {
                        state = AppBean.BUTTON_SMART_UPGRADE; // 智能升级
                    } else {
                        state = AppBean.BUTTON_UPDATE_STATE; // 普通升级
                    }
                } else if (installed) {
                    state = AppBean.BUTTON_INSTALLED_STATE;
                }
            } else { // 付费资源
                // For paid items, a non-null file from searchApk is enough to offer install when
                // the app is not installed; an installed app with a pending update falls through
                // to the pay state.
                if (file != null && !installed) {
                    state = AppBean.BUTTON_INSTALL_STATE;
                } else if (installed && !map.containsKey(info.identifier)) {
                    state = AppBean.BUTTON_INSTALLED_STATE;
                } else {
                    state = AppBean.BUTTON_PAY_STATE; // 显示购买
                }
            }

        }

        // 缓存到内存
        mStateCache.put(info.identifier, state);

        // The state is written both to the cache, keyed by identifier, and to the bean, so later
        // reads agree.
        info.state = state;

        return state;
    }

    /**
     * A null button is ignored.
     */
    private static void setText(final AppBean info, Button btn, int btnState) {
        if (btn != null) {
            ProgressButton pbtn = getProgressButtonInstance(btn);
            if (pbtn != null) {
                // Resets padding, drawables, the enabled flag and the colour first, so settings
                // from an earlier state (the pay icon, grey disabled text) don't carry over.
                pbtn.resetButton();
            }
            btn.setPadding(0, 0, 0, 0);
            btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btn.setEnabled(true);
            if (pbtn != null) {
                pbtn.setTextColor(pbtn.text_color);
            }
            // Each state sets only what differs from the reset defaults above.
            switch (btnState) {
                case AppBean.BUTTON_INSTALLED_STATE:
                    btn.setText(R.string.market_download_run);
                    break;
                case AppBean.BUTTON_DOWNLOADING_STATE:
                    // A ProgressButton shows the task's percentage, or 0 when the task is gone; a
                    // plain Button shows fixed downloading text.
                    ProgressButton pb = getProgressButtonInstance(btn);
                    if (pb != null) {
                        DownloadTask t = findTask(APP_DOWNLOAD_KEY_PRE + info.resId);
                        if (t != null) {
                            pb.setPercentText(t.getPercent());
                        } else {
                            pb.setPercentText(0);
                        }
                    } else {
                        btn.setText(R.string.market_download_status_downloading);
                    }
                    break;
                case AppBean.BUTTON_PAUSE:
                    pb = getProgressButtonInstance(btn);
                    if (pb != null) {
                        DownloadTask t = findTask(APP_DOWNLOAD_KEY_PRE + info.resId);
                        if (t != null) {
                            pb.setText(t.getPercent(), R.string.market_download_status_pause);
                        } else {
                            pb.setText(0, R.string.market_download_status_pause);
                        }

                        // Uses the ProgressButton's pause text when it produced one; otherwise the
                        // button keeps whatever setText left.
                        if (!TextUtils.isEmpty(pb.pauseText)) {
                            btn.setText(pb.pauseText);
                        }

                    } else {
                        btn.setText(R.string.market_download_status_pause);
                    }

                    break;
                case AppBean.BUTTON_PAY_STATE:
                    if (pbtn != null) {
                        // The price label gets the logo drawable at its left, with padding from
                        // the ProgressButton or 5 px otherwise.
                        btn.setPadding(pbtn.pay_drawable_padding, 0, pbtn.pay_drawable_padding, 0);
                    } else {
                        btn.setPadding(5, 0, 0, 0);
                    }
                    btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_logo, 0, 0, 0);
                    btn.setCompoundDrawablePadding(2);
                    btn.setText(info.price);
                    break;
                case AppBean.BUTTON_UPDATE_STATE:
                    btn.setText(R.string.market_soft_update_tip);
                    break;
                case AppBean.BUTTON_INSTALL_STATE:
                    btn.setText(R.string.market_common_buttom_install);
                    break;
                case AppBean.BUTTON_SMART_UPGRADE:
                    btn.setPadding(5, 0, 5, 0);
                    btn.setText(R.string.market_common_smart_upgrade);
                    if (pbtn != null) {
                        pbtn.setTextColor(pbtn.smart_update_text_color);
                    } else {
                        btn.setTextColor(SMART_UPGRADE_COLOR);
                    }
                    break;
                // Both states show the upgrading label, grey and disabled so the user can't tap
                // during the operation.
                case AppBean.BUTTON_UPGRADE_ING:
                case AppBean.BUTTON_CHECKING:
                    btn.setText(R.string.market_common_upgradeing);
                    btn.setEnabled(false);
                    btn.setTextColor(GRAY_COLOR);
                    break;

                // The three error states share one label; a ProgressButton keeps showing how far
                // the download had got.
                case AppBean.BUTTON_ERROR:
                case AppBean.BUTTON_APK_ERROR:
                case AppBean.BUTTON_NO_SPACE:
                    pb = getProgressButtonInstance(btn);
                    if (pb != null) {
                        DownloadTask t = findTask(APP_DOWNLOAD_KEY_PRE + info.resId);
                        if (t != null) {
                            pb.setText(t.getPercent(), R.string.market_download_status_error);
                        } else {
                            pb.setText(0, R.string.market_download_status_error);
                        }
                    } else {
                        btn.setText(R.string.market_download_status_error);
                    }
                    break;
                case AppBean.BUTTON_INSTALL_ING:
                    btn.setText(R.string.market_common_installing);
                    btn.setEnabled(false);
                    btn.setTextColor(GRAY_COLOR);
                    break;
                // Unknown states fall back to the download label.
                case AppBean.BUTTON_DOWNLOAD_STATE:
                default:
                    btn.setText(R.string.market_common_download);
                    break;
            }
        }
    }

    /**
     * Returns null for any Button that is not a ProgressButton, which callers use to choose the
     * plain-text path.
     */
    public static ProgressButton getProgressButtonInstance(Button btn) {
        if (btn instanceof ProgressButton) {
            return (ProgressButton) btn;
        }
        return null;
    }

    /**
     * 更新进度UI
     */
    public static void updateProgressUI(Context context, String id, int dlState, int progress, String pkgName) {
        // Codes handled, named by the state they set: 0 downloading with progress, 1 paused, 2
        // cancel, 3 finished, 4 waiting, 7 file error; other codes change nothing.
        if (dlState == 2) {
            // A finished task hit by code 2 has its package announced as event type 4 and leaves
            // the finished list; this runs before the active-list check, so both lists are
            // covered.
            mStateCache.put(id, AppBean.BUTTON_CANCEL_STATE);

            DownloadTask task = findFinishTask(id);
            if (task != null) {
                SystemEvent.EventType4Data eventType4Data = new SystemEvent.EventType4Data();
                eventType4Data.packageName = task.pkgName;
                SystemEvent.fireEvent(4, eventType4Data);
                finishTasklist.remove(task);
            }
        }
        // Only a task still in the active list gets its state changed by the codes below; for an
        // unknown id, only the code-2 handling above applies.
        DownloadTask task = findTask(id);
        if (task != null) {
            if (dlState == 0) {
                // 下载中，更新下载进度
                task.state = DownloadTask.STATE_DOWNLOADING;
                // Progress updates set the percentage without calling fireStateChangeEvent.
                mStateCache.put(id, AppBean.BUTTON_DOWNLOADING_STATE);
                task.setPercent(progress);
            } else if (dlState == 1) {
                // 下载暂停
                task.state = DownloadTask.STATE_PAUSED;
                task.fireStateChangeEvent();
                mStateCache.put(id, AppBean.BUTTON_PAUSE);
            } else if (dlState == 2) {
                // Code 2 on an active task drops it from the list, caches the cancel state and
                // announces the package.
                downloadTasklist.remove(task);
                mStateCache.put(id, AppBean.BUTTON_CANCEL_STATE);
                SystemEvent.EventType4Data eventType4Data = new SystemEvent.EventType4Data();
                eventType4Data.packageName = task.getPkgName();
                SystemEvent.fireEvent(4, eventType4Data);

            } else if (dlState == 3) {
                // Records the download in statistics as a normal upgrade before the state changes.
                PdStatisticsUtil.downloadedStatisticsV5(context, task, ServerUtil.NORMAL_UPGRADE);
                // 下载完成，更新安装按钮状态
                task.state = DownloadTask.STATE_FINISHED;
                task.fireStateChangeEvent();
                // The task moves from the active to the finished list, so findTask no longer sees
                // it while findFinishTask does.
                downloadTasklist.remove(task);
                finishTasklist.add(task);
                // 存入文件下载路径缓存
                mStateCache.put(id, AppBean.BUTTON_INSTALL_STATE);
                // Registers the saved APK path in ApkCache.
                ApkCache.addApk(new File(task.getPath()));
                SystemEvent.EventType4Data eventType4Data = new SystemEvent.EventType4Data();
                eventType4Data.packageName = task.getPkgName();
                SystemEvent.fireEvent(4, eventType4Data);
            } else if (dlState == 4) {
                // A waiting task is still shown as downloading on the button.
                task.state = DownloadTask.STATE_WAIT;
                task.fireStateChangeEvent();
                mStateCache.put(id, AppBean.BUTTON_DOWNLOADING_STATE);
            } else if (dlState == 7) {
                // File error maps to the error button state, and a tap from that state continues
                // the task.
                task.state = DownloadTask.STATE_FILE_ERROR;
                task.fireStateChangeEvent();
                mStateCache.put(id, AppBean.BUTTON_ERROR);
            }
        }
    }

    /** 添加下载资源到下载任务列表，内存中的临时列表 */
    public static DownloadTask addTask(DownloadTask task) {
        // Any previous state is overwritten, so a re-added task always starts as downloading.
        task.state = DownloadTask.STATE_DOWNLOADING;
        // No duplicate check is made: after a second task with the same resource id is added,
        // findTask still returns the first one.
        downloadTasklist.add(task);
        // 触发下载列表更新
        fireSystemEvent(task);
        return task;
    }

    /**
     * Linear scan of the active list by exact resource id, e.g. "91MARKET_RESID_123"; returns the
     * first match or null.
     */
    public static DownloadTask findTask(String resourceId) {
        DownloadTask task;
        for (int i = 0; i < downloadTasklist.size(); i++) {
            task = downloadTasklist.get(i);
            if (task.getResourceId().equals(resourceId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Number of tasks still in the active list.
     */
    public static int getDownloadTaskCount() {
        return downloadTasklist.size();
    }

    /**
     * Same lookup as findTask, over the finished tasks.
     */
    public static DownloadTask findFinishTask(String resourceId) {
        DownloadTask task;
        for (int i = 0; i < finishTasklist.size(); i++) {
            task = finishTasklist.get(i);
            if (task.getResourceId().equals(resourceId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * Cancels the job with the service and announces the change; the second remove does nothing if
     * cancelDownloadTask already removed the task.
     */
    public static void deleteTask(final Context ctx, DownloadTask task) {
        cancelDownloadTask(ctx, task);
        downloadTasklist.remove(task);
        // 触发下载列表更新
        fireSystemEvent(task);
    }

    /**
     * Announces a list change only for soft and game tasks, both as event type 4 with the package
     * name.
     */
    private static void fireSystemEvent(DownloadTask task) {
        int type = 0;
        try {
            // A resource type that doesn't parse is printed and leaves type 0.
            type = Integer.valueOf(task.getResType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (type) {
            case ResourceType.SOFT: {
                SystemEvent.EventType4Data eventType4Data1 = new SystemEvent.EventType4Data();
                eventType4Data1.packageName = task.getPkgName();
                SystemEvent.fireEvent(4, eventType4Data1);
                break;
            }
            case ResourceType.GAME: {
                SystemEvent.EventType4Data eventType4Data1 = new SystemEvent.EventType4Data();
                eventType4Data1.packageName = task.getPkgName();
                SystemEvent.fireEvent(4, eventType4Data1);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Matches on package name instead of resource id; returns the first finished task found, or
     * null.
     */
    public static DownloadTask findFinishTaskByPkgName(String pkg) {
        DownloadTask task;
        for (int i = 0; i < finishTasklist.size(); i++) {
            task = finishTasklist.get(i);
            if (task.pkgName.equals(pkg)) {
                return task;
            }
        }
        return null;
    }

}
