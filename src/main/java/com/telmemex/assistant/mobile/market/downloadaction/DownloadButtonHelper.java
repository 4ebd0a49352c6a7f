/*
 * Works out which action an app's download button should offer, then draws that action and carries
 * it out. computeButtonState derives a state from the root-install queue, any DownloadTask for the
 * resource, an APK found on disk, the installed package and the update map, and caches it per
 * identifier. applyButtonState draws from that cache, while refreshButton recomputes first.
 * onButtonClick recomputes, acts on the state (stop, resume, install, run, download or show a
 * dialog) and then redraws. Downloads of apps flagged with a warning first pass through a server
 * prompt handled by PromptDialogCallback, and the static busy flag blocks further download clicks
 * while that prompt is pending.
 */
package com.telmemex.assistant.mobile.market.downloadaction;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.widget.Button;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.AppDetail;
import com.telmemex.assistant.mobile.market.bean.InstalledAppBean;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.activity.customdialog.AlertDialogBuilder;
import com.telmemex.assistant.mobile.market.config.EventCenter;
import com.telmemex.assistant.mobile.market.config.MarketConfig;
import com.telmemex.assistant.mobile.market.download.ResourceUtility;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.net.DataLoader;
import com.telmemex.assistant.mobile.market.util.StringUtils;
import com.telmemex.assistant.mobile.market.util.url.UrlBuilder;
import com.telmemex.assistant.mobile.market.util.android.ResourseApplyUtil;
import com.telmemex.assistant.mobile.market.util.android.TelephoneUtil;
import com.telmemex.assistant.mobile.market.widget.ProgressButton;
import com.telmemex.assistant.mobile.market.widget.WaitingView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DownloadButtonHelper {
    /**
     * Maps an app identifier to the Integer state last computed for it. computeButtonState writes
     * it, applyButtonState reads it, and CacheEventHandler removes entries or clears it; the raw
     * HashMap does no locking of its own.
     */
    private static Map statusMap;

    /**
     * True from the start of a download click until the direct start returns, or until
     * PromptDialogCallback or ResetOnDismissListener clears it. While it is true, further clicks
     * in the DOWNLOAD state return at once.
     */
    static boolean busy;

    static {
        statusMap = new HashMap();
        // One shared handler is registered for event types 1, 2 and 4 when the class is first
        // loaded, so invalidation is in place before any state is cached.
        CacheEventHandler cacheEventHandler = new CacheEventHandler();
        EventCenter.addTypedListener(1, cacheEventHandler);
        EventCenter.addTypedListener(2, cacheEventHandler);
        EventCenter.addTypedListener(4, cacheEventHandler);
        busy = false;
    }

    public static int computeButtonState(Context context, AppDetail bean) {
        int oldVersionCode;
        boolean isInstalled;
        int newVersionCode = 0;
        // A task whose state matches none of the checks below leaves this DOWNLOADING value in
        // place.
        int state = AppBean.BUTTON_DOWNLOADING_STATE;
        File apkFile = ResourceUtility.searchApk(bean.resName, bean.versionName, bean.resId);
        PackageInfo installedInfo = ResourseApplyUtil.getPackageInfo(context, bean.identifier);
        if (installedInfo == null) {
            isInstalled = false;
        } else {
            isInstalled = true;
        }
        if (installedInfo != null) {
            oldVersionCode = installedInfo.versionCode;
        } else {
            oldVersionCode = 0;
        }
        Map updates = InstalledAppUpdate.getMap();
        DownloadTask task = DownloadMgr.findTask(bean.resId);
        // A pending root install outranks everything else, including an existing download task.
        if (ResourseApplyUtil.installWithRootQueue.containsKey(bean.identifier)) {
            state = AppBean.BUTTON_INSTALL_ING;
        } else if (task != null) {
            if (task.getState() == DownloadTask.STATE_APK_ERROR) {
                state = AppBean.BUTTON_APK_ERROR;
            } else if (task.getState() == DownloadTask.STATE_NO_SPACE_ERROR) {
                state = AppBean.BUTTON_NO_SPACE;
            } else if (task.getState() == DownloadTask.STATE_APK_UPGRADING) {
                state = AppBean.BUTTON_UPGRADE_ING;
            } else if (task.getState() == DownloadTask.STATE_NPK_CHECK) {
                state = AppBean.BUTTON_CHECKING;
            } else if (task.getState() == DownloadTask.STATE_PAUSED) {
                state = AppBean.BUTTON_PAUSE;
            } else if (task.getState() == DownloadTask.STATE_NET_ERROR || task.getState() == DownloadTask.STATE_FILE_ERROR) {
                state = AppBean.BUTTON_ERROR;
            }
        } else {
            // With no task, the state comes from the URL kind, any local APK, the installed
            // package and the update map.
            boolean isApk;
            if (!TextUtils.isEmpty(bean.downloadUrl)) {
                // Builds the text "act=601"; a downloadUrl that contains it is handled by the
                // non-APK branch, and an empty URL counts as an APK.
                String act = new StringBuffer().append("act=").append(601).toString();
                if (bean.downloadUrl.contains(act)) {
                    isApk = false;
                } else {
                    isApk = true;
                }
            } else {
                isApk = true;
            }
            if (isApk) {
                try {
                    // A versionCode that is not a number leaves newVersionCode at 0.
                    newVersionCode = Integer.valueOf(bean.versionCode);
                } catch (Exception e) {
                }
                // A local APK gives INSTALL when the app is missing, or when it is installed and
                // has an entry in the update map.
                if (apkFile != null && (!isInstalled || updates.containsKey(bean.identifier))) {
                    state = AppBean.BUTTON_INSTALL_STATE;
                } else if (!isInstalled || (!updates.containsKey(bean.identifier) && (oldVersionCode == 0
                        || oldVersionCode >= newVersionCode))) {
                    state = !isInstalled ? AppBean.BUTTON_DOWNLOAD_STATE : AppBean.BUTTON_INSTALLED_STATE;
                } else {
                    String newVersion = "";
                    if (updates.get(bean.identifier) != null) {
                        newVersion = ((InstalledAppBean) updates.get(bean.identifier)).incSize;
                    }
                    // An update entry whose incSize is empty or "0", together with an empty or "0"
                    // tag, gives a plain UPDATE. For example, an incSize of "4.1MB" gives
                    // SMART_UPGRADE instead.
                    if ((TextUtils.isEmpty(newVersion) || "0".equals(newVersion)) && (TextUtils.isEmpty(bean.tag) || "0".equals(bean.tag))) {
                        state = AppBean.BUTTON_UPDATE_STATE;
                    } else {
                        state = AppBean.BUTTON_SMART_UPGRADE;
                    }
                }
            } else if (apkFile != null && !isInstalled) {
                state = AppBean.BUTTON_INSTALL_STATE;
            } else if (isInstalled && !updates.containsKey(bean.identifier)) {
                state = AppBean.BUTTON_INSTALLED_STATE;
            } else {
                state = AppBean.BUTTON_PAY_STATE;
            }
        }
        // Every computation refreshes the cache and the bean's rank, so a later applyButtonState
        // draws this result without recomputing it.
        statusMap.put(bean.identifier, state);
        bean.rank = state;
        return state;
    }

    /**
     * Draws only from the cache. On a miss the button shows DOWNLOAD and bean.rank is left
     * unchanged.
     */
    public static void applyButtonState(Context context, AppDetail bean, Button b) {
        int state = -1;
        Integer cachedState = (Integer) statusMap.get(bean.identifier);
        if (cachedState != null) {
            state = cachedState;
            bean.rank = state;
        }
        DownloadButtonHelper.updateButtonView(bean, b, state == -1 ? AppBean.BUTTON_DOWNLOAD_STATE : state);
    }

    /**
     * Shows the version, shortened to 12 characters, next to the size. When the update map has a
     * non-empty, non-"0" incSize for the app, the text is rebuilt to show the full size struck
     * through, followed by the coloured incremental size.
     */
    public static void bindVersionSizeText(Context context, AppDetail bean, TextView versionSizeText, int type) {
        versionSizeText.setText(context.getString(R.string.market_soft_version_size, new Object[]{StringUtils.shorten(bean.versionName, 12), bean.size}));
        if (InstalledAppUpdate.getMap().containsKey(bean.identifier)) {
            InstalledAppBean appEntry = InstalledAppUpdate.getMap().get(bean.identifier);
            if (!TextUtils.isEmpty(appEntry.incSize) && !appEntry.incSize.equals("0")) {
                // Example: size "5.2MB" and incSize "4.1MB" give source "5.2MB  4.1MB". The
                // first 5 characters get a strike-through, the two spaces are skipped, and the
                // last 5 are coloured.
                String source = new StringBuilder(String.valueOf(bean.size)).append("  ").append(appEntry.incSize).toString();
                String target = context.getString(R.string.market_soft_version_size, new Object[]{StringUtils.shorten(bean.versionName, 12), source});
                // s is where the inserted size text starts within the formatted string, and both
                // span ranges are measured from it.
                int s = target.indexOf(source);
                int e1 = s + bean.size.length();
                int e2 = s + source.length();
                SpannableStringBuilder builder = new SpannableStringBuilder(target);
                builder.setSpan(new StrikethroughSpan(), s, e1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(AppStateBusiness.SMART_UPGRADE_COLOR), e1 + 2, e2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                versionSizeText.setText(builder);
            }
        }
    }

    public static void removeStatus(String id) {
        statusMap.remove(id);
    }

    public static void clearStatusCache() {
        statusMap.clear();
    }

    /**
     * Recomputes the state directly instead of reading the cache, then acts on it. An exception in
     * the action returns before any redraw; after the action, the state is computed again and the
     * button redrawn.
     */
    public static void onButtonClick(Context context, AppDetail bean, Button b) {
        int state = computeButtonState(context, bean);
        try {
            DownloadTask task;
            File apkFile;
            switch (state) {
                // An active download is stopped.
                case AppBean.BUTTON_DOWNLOADING_STATE:
                    task = DownloadMgr.findTask(bean.resId);
                    if (task != null) {
                        task.stop();
                    }
                    break;
                case AppBean.BUTTON_DOWNLOAD_STATE:
                    // A second download click is ignored while an earlier one still holds the
                    // flag.
                    if (busy) {
                        return;
                    }
                    busy = true;
                    // For flagged apps, the warning sections are requested from softs.ashx with
                    // act 250, the resid and iv 2. PromptDialogCallback then either shows a
                    // confirm dialog or starts the download itself.
                    if (bean.warn) {
                        NestedLoopExitHandler exitHandler = new NestedLoopExitHandler();
                        WaitingView.showProgress(context);
                        String resId = bean.resId;
                        UrlBuilder urlBuilder = new UrlBuilder();
                        urlBuilder.setBaseUrl(MarketConfig.bbxUrl);
                        urlBuilder.setPath("softs.ashx");
                        urlBuilder.addParam("act", "250");
                        urlBuilder.addParam("resid", resId);
                        urlBuilder.addIntParam("iv", 2);
                        DataLoader.load(context, urlBuilder.toString(), new PromptDialogCallback(context, bean, exitHandler));
                        // On API levels above 8, the click blocks here until the callback or the
                        // dismiss listener sends message 0 and NestedLoopExitHandler throws. The
                        // catch then returns, so the redraw at the end is skipped. On lower levels
                        // the method goes on at once while the prompt is still pending.
                        if (TelephoneUtil.getApiLevel() > 8) {
                            // Runs a nested message loop on the calling thread
                            try {
                                Looper.getMainLooper();
                                Looper.loop();
                            } catch (Exception e2) {
                                return;
                            }
                        }
                    } else {
                        // Without a warning, the download starts with network status ignored and
                        // the flag is released straight away.
                        startDownloadForBean(context, bean, true);
                        busy = false;
                    }
                    break;
                case AppBean.BUTTON_PAY_STATE:
                    new UpdateBusiness(context);
                    new UrlBuilder().setBaseUrl(bean.downloadUrl);
                    break;
                // The APK is searched for again; if it is not found, the click does nothing.
                case AppBean.BUTTON_INSTALL_STATE:
                    apkFile = ResourceUtility.searchApk(bean.resName, bean.versionName, bean.resId);
                    if (apkFile != null) {
                        ResourseApplyUtil.installApplication(context, apkFile, null);
                    }
                    break;
                // An update installs a local APK when one exists. Otherwise it downloads
                // downloadUrl with the network status respected, and any error is printed.
                case AppBean.BUTTON_UPDATE_STATE:
                case AppBean.BUTTON_SMART_UPGRADE:
                    try {
                        apkFile = ResourceUtility.searchApk(bean.resName, bean.versionName, bean.resId);
                        if (apkFile != null) {
                            ResourseApplyUtil.installApplication(context, apkFile, null);
                        } else {
                            startDownloadByName(context, bean.downloadUrl, false);
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    break;
                case AppBean.BUTTON_INSTALLED_STATE:
                    ResourseApplyUtil.runApplication(context, bean.identifier);
                    break;
                case AppBean.BUTTON_PAUSE:
                case AppBean.BUTTON_ERROR:
                    // With a network available, DownloadMgr.indexOfNonetTip is set to 0 before the
                    // task resumes.
                    if (TelephoneUtil.isNetworkAvailable(context)) {
                        DownloadMgr.indexOfNonetTip = 0;
                    }
                    task = DownloadMgr.findTask(bean.resId);
                    if (task != null) {
                        task.resume();
                    }
                    break;
                case AppBean.BUTTON_APK_ERROR:
                    showInstallErrorDialog(context, bean.resId);
                    break;
                // The dialog is only shown, not waited for, so startDownloadForBean runs straight
                // after it.
                case AppBean.BUTTON_NO_SPACE:
                    showNoSpaceDialog(context, bean.resId);
                    startDownloadForBean(context, bean, false);
                    break;
                // Computed states without a case here, such as installing, upgrading and checking,
                // start a download.
                default:
                    startDownloadForBean(context, bean, false);
                    break;
            }
        } catch (Exception e) {
            return;
        }
        // The state is recomputed so the button reflects the action just taken. b may be null, and
        // failures here are ignored.
        try {
            bean.rank = computeButtonState(context, bean);
            if (b != null) {
                refreshButton(context, bean, b);
            }
        } catch (Exception e4) {
        }
    }

    /**
     * Wraps a URL string and always passes true for isResume.
     */
    public static DownloadTask startDownloadByName(Context context, String url, boolean ignoreNetworkStatus) {
        return startDownloadRequest(context, new UrlBuilder(url), ignoreNetworkStatus, true);
    }

    /**
     * Returns the new task, or null for URLs whose act parameter is 601.
     */
    public static DownloadTask startDownloadRequest(Context context, UrlBuilder urlBuilder, boolean ignoreNetworkStatus, boolean isResume) {
        String localUrl;
        DownloadTask newTask = null;
        // This compares the parsed act parameter exactly, while computeButtonState searches the
        // URL text.
        if (String.valueOf(601).equals(urlBuilder.getParam("act"))) {
            localUrl = urlBuilder.toString();
            new UpdateBusiness(context);
            new UrlBuilder().setBaseUrl(localUrl);
        } else {
            // The main version's download flow starts the task. Both callers in this file pass
            // isResume true.
            newTask = AppStateBusiness.download(context, urlBuilder.toString(), ignoreNetworkStatus);
        }
        return newTask;
    }

    /**
     * Any task that is created is not returned to the caller.
     */
    public static void startDownloadForBean(Context context, AppDetail bean, boolean ignoreNetworkStatus) {
        startDownloadRequest(context, new UrlBuilder(bean.downloadUrl), ignoreNetworkStatus, true);
    }

    /**
     * Does nothing when there is no task for resId.
     */
    public static void showNoSpaceDialog(Context context, String resId) {
        DownloadTask task = DownloadMgr.findTask(resId);
        if (task != null) {
            // The figure in the title is the bytes still to download: for example, a size of
            // 10,000,000 with 4,000,000 loaded formats 6,000,000 bytes.
            String freeSize = Formatter.formatFileSize(context, task.getSize() - task.getLoadSize());
            // The positive button opens application settings, the neutral one resumes the task
            // through PauseDownloadClickListener, and the negative one uses
            // DialogShowingResetListener.
            new AlertDialogBuilder(context).setMessage(R.string.market_common_prompt).setTitle(String.format(context.getResources().getString(R.string.market_no_space_error), new Object[]{freeSize})).setPositiveButton(R.string.market_manager_space, new OpenSettingsClickListener(context)).setNeutralButton(R.string.market_continue_download, new PauseDownloadClickListener(task)).setNegativeButton(R.string.market_common_cancel, new DialogShowingResetListener()).create().show();
        }
    }

    /**
     * Does nothing when there is no task for resId. The positive and neutral buttons act on the
     * task through the listeners they are given.
     */
    public static void showInstallErrorDialog(Context context, String resId) {
        DownloadTask task = DownloadMgr.findTask(resId);
        if (task != null) {
            new AlertDialogBuilder(context).setMessage(R.string.market_common_prompt).setTitle(R.string.market_apk_error_operate).setPositiveButton(R.string.market_apk_error_try_install, new OpenDownloadedFileListener(task, context)).setNeutralButton(R.string.market_apk_error_redown, new DeleteDownloadedFileListener(task)).setNegativeButton(R.string.market_common_cancel, null).create().show();
        }
    }

    /**
     * The recomputation also refreshes the cache entry and bean.rank before the button is drawn.
     */
    public static void refreshButton(Context context, AppDetail bean, Button button) {
        updateButtonView(bean, button, computeButtonState(context, bean));
    }

    /**
     * A null button is ignored. Padding, drawables and the enabled flag are reset for every state,
     * but only a ProgressButton gets its text colour reset, so each case below starts from that
     * baseline.
     */
    private static void updateButtonView(AppDetail bean, Button button, int downloadStatus) {
        if (button != null) {
            ProgressButton progressBtn = asProgressButton(button);
            if (progressBtn != null) {
                progressBtn.resetButton();
            }
            button.setPadding(0, 0, 0, 0);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            button.setEnabled(true);
            if (progressBtn != null) {
                progressBtn.setTextColor(progressBtn.text_color);
            }
            DownloadTask task;
            switch (downloadStatus) {
                // A ProgressButton shows the task's percent, or 0 when there is no task; a plain
                // Button shows the downloading label.
                case AppBean.BUTTON_DOWNLOADING_STATE:
                    progressBtn = asProgressButton(button);
                    if (progressBtn != null) {
                        task = DownloadMgr.findTask(bean.resId);
                        if (task != null) {
                            progressBtn.setPercentText(task.getPercent());
                            break;
                        } else {
                            progressBtn.setPercentText(0);
                            break;
                        }
                    }
                    button.setText(R.string.market_download_status_downloading);
                    break;
                case AppBean.BUTTON_DOWNLOAD_STATE:
                    button.setText(R.string.market_common_download);
                    break;
                case AppBean.BUTTON_PAY_STATE:
                    // A ProgressButton supplies symmetric padding; a plain Button gets 5 px on the
                    // left. The logo sits left of the price.
                    if (progressBtn != null) {
                        button.setPadding(progressBtn.pay_drawable_padding, 0, progressBtn.pay_drawable_padding, 0);
                    } else {
                        button.setPadding(5, 0, 0, 0);
                    }
                    button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.market_logo, 0, 0, 0);
                    button.setCompoundDrawablePadding(2);
                    button.setText(bean.price);
                    break;
                case AppBean.BUTTON_INSTALL_STATE:
                    button.setText(R.string.market_common_buttom_install);
                    break;
                case AppBean.BUTTON_UPDATE_STATE:
                    button.setText(R.string.market_soft_update_tip);
                    break;
                case AppBean.BUTTON_INSTALLED_STATE:
                    button.setText(R.string.market_download_run);
                    break;
                // A ProgressButton shows the percent with the pause label, and its pauseText
                // replaces that text when set.
                case AppBean.BUTTON_PAUSE:
                    progressBtn = asProgressButton(button);
                    if (progressBtn != null) {
                        task = DownloadMgr.findTask(bean.resId);
                        if (task != null) {
                            progressBtn.setText(task.getPercent(), R.string.market_download_status_pause);
                        } else {
                            progressBtn.setText(0, R.string.market_download_status_pause);
                        }
                        if (!TextUtils.isEmpty(progressBtn.pauseText)) {
                            button.setText(progressBtn.pauseText);
                        }
                        break;
                    }
                    button.setText(R.string.market_download_status_pause);
                    break;
                // All three error states share the error label, with the task's percent on a
                // ProgressButton.
                case AppBean.BUTTON_ERROR:
                case AppBean.BUTTON_APK_ERROR:
                case AppBean.BUTTON_NO_SPACE:
                    progressBtn = asProgressButton(button);
                    if (progressBtn != null) {
                        task = DownloadMgr.findTask(bean.resId);
                        if (task != null) {
                            progressBtn.setText(task.getPercent(), R.string.market_download_status_error);
                            break;
                        } else {
                            progressBtn.setText(0, R.string.market_download_status_error);
                            break;
                        }
                    }
                    button.setText(R.string.market_download_status_error);
                    break;
                // Installing, upgrading and checking all disable the button and use the same fixed
                // text colour.
                case AppBean.BUTTON_INSTALL_ING:
                    button.setText(R.string.market_common_installing);
                    button.setEnabled(false);
                    button.setTextColor(-6710887);
                    break;
                case AppBean.BUTTON_UPGRADE_ING:
                    button.setText(R.string.market_common_upgradeing);
                    button.setEnabled(false);
                    button.setTextColor(-6710887);
                    break;
                // A ProgressButton uses its own smart-update colour, while a plain Button uses
                // SMART_UPGRADE_COLOR.
                case AppBean.BUTTON_SMART_UPGRADE:
                    button.setPadding(5, 0, 5, 0);
                    button.setText(R.string.market_common_smart_upgrade);
                    if (progressBtn != null) {
                        progressBtn.setTextColor(progressBtn.smart_update_text_color);
                        break;
                    }
                    button.setTextColor(AppStateBusiness.SMART_UPGRADE_COLOR);
                    break;
                // Checking reuses the upgrading label.
                case AppBean.BUTTON_CHECKING:
                    button.setText(R.string.market_common_upgradeing);
                    button.setEnabled(false);
                    button.setTextColor(-6710887);
                    break;
                default:
                    button.setText(R.string.market_common_download);
                    break;
            }
        }
    }

    /**
     * Returns null for a plain Button, and every caller checks for that.
     */
    private static ProgressButton asProgressButton(Button btn) {
        return btn instanceof ProgressButton ? (ProgressButton) btn : null;
    }
}
