/*
 * Checks the settings screen, the two clean buttons and the about screen against the stub server.
 * setUp starts the stub, initialises SystemVal, empties the download list, starts the download
 * service and reports Wi-Fi. The helpers find views by text or type by walking the view tree
 * depth-first, confirm the newest dialog, and poll the main looper with a timeout for work that
 * finishes on other threads. One test points the server base URL at a closed port and restores it
 * in a finally block.
 */
package com.telmemex.assistant.mobile.market.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.business.UrlManager;
import com.telmemex.assistant.mobile.market.data.MarketSetting;
import com.telmemex.assistant.mobile.market.data.SystemConst;
import com.telmemex.assistant.mobile.market.data.SystemVal;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.pandaimage.ImageCache;
import com.telmemex.assistant.mobile.market.util.net.JSONUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Settings, the two clean buttons and the about screen's companion download. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
    /**
     * The application context, set in setUp.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        MarketHost.start();
        ctx = RuntimeEnvironment.getApplication();
        SystemVal.init(ctx);
        DownloadMgr.getDownloadList().clear();
        DownloadMgr.onAppActive(ctx);
        network(ConnectivityManager.TYPE_WIFI);
        ShadowLooper.idleMainLooper(); // the download service starts as the app comes up
    }

    /**
     * Replaces the active network with a connected one of the given ConnectivityManager type, such
     * as TYPE_WIFI or TYPE_MOBILE.
     */
    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    static <T extends android.app.Activity> T open(Class<T> activity) {
        return Robolectric.buildActivity(activity).setup().get();
    }

    /**
     * Polls at most 200 times, 50 ms apart (about 10 seconds). It idles the looper once more and
     * fails with "timed out" if the condition is still false.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.call());
    }

    /**
     * Clicks the first TextView, Buttons included, in depth-first order whose text equals the
     * given text. It returns the click's result, or false when no view matches.
     */
    static boolean click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (click(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first ListView in depth-first order, or null when the tree has none.
     */
    static ListView list(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    void confirmLatestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's confirm button is found by its label text, not by an id.
        assertTrue(click(dialog.getWindow().getDecorView(), ctx.getString(R.string.market_common_confirm)));
    }

    @Test
    public void j10_saveDataSurvivesARestartAndMarketSettingReportsIt() {
        SettingsActivity settings = open(SettingsActivity.class);
        ToggleButton box = (ToggleButton) settings.findViewById(R.id.market_setting_installed_save_flow_box);
        assertFalse(box.isChecked());
        box.performClick();
        settings.finish();

        // Resetting the static flag and calling initSetting again shows that the toggle's value
        // was saved and is read back.
        MarketSetting.SaveFlowMode = false; // a new process starts from the default
        MarketSetting.initSetting(ctx);
        assertTrue(MarketSetting.SaveFlowMode);
        ToggleButton again = (ToggleButton) open(SettingsActivity.class)
                .findViewById(R.id.market_setting_installed_save_flow_box);
        assertTrue(again.isChecked());
    }

    /** Tune Box is a 12 MB download: on mobile data it asks under "over 5 MB", not under "over 50 MB". */
    @Test
    public void j10_theSizeLimitChosenIsTheOneTheDownloadApplies() throws Exception {
        // Mobile data makes the size prompt apply. The download URL is looked up before the
        // settings screen opens.
        network(ConnectivityManager.TYPE_MOBILE);
        String url = JSONUtil.loadJSON(ctx, UrlManager.getDownloadUrlByPackageName("com.example.tunebox"))
                .getJSONObject("Result").getString("downloadUrl");
        SettingsActivity settings = open(SettingsActivity.class);
        TextView shown = (TextView) settings.findViewById(R.id.market_mini_size);

        settings.findViewById(R.id.market_gprs_notify_layout).performClick();
        // Item 1 of the limit dialog is chosen, and the shown text must match entry 1 of
        // market_large_tips.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 1, 1);
        assertEquals(settings.getResources().getStringArray(R.array.market_large_tips)[1], shown.getText().toString());
        // Under the smaller limit, the 12 MB download returns null and leaves a prompt dialog
        // showing instead of a task.
        assertNull(AppStateBusiness.download(ctx, url, false));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        settings.findViewById(R.id.market_gprs_notify_layout).performClick();
        // Under item 3, the same download gets a task, which is deleted at once.
        list(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 3, 3);
        DownloadTask task = AppStateBusiness.download(ctx, url, false);
        assertNotNull(task);
        DownloadMgr.deleteTask(task);
    }

    @Test
    public void j11_theInstalledAppsApkAndTheCachedImageAreRemoved() throws Exception {
        File apps = new File(SystemConst.BASE_DIR + "/apps");
        apps.mkdirs();
        // Both file names carry a resource id, 1001 and 1006. Only the torch package is installed
        // below, at version code 4.
        File installed = new File(apps, "Pocket Torch_1.0_1001.apk");
        File other = new File(apps, "Photo Frame_1.0_1006.apk");
        File stub = new File("target/stub-files");
        Files.copy(new File(stub, "com.example.pockettorch_4.apk").toPath(), installed.toPath());
        Files.copy(new File(stub, "com.example.photoframe_12.apk").toPath(), other.toPath());
        PackageInfo torch = new PackageInfo();
        torch.packageName = "com.example.pockettorch";
        torch.versionCode = 4;
        torch.applicationInfo = new ApplicationInfo();
        torch.applicationInfo.packageName = torch.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(torch);
        File image = new File(ImageCache.getCachePath(), "icon_1001.png"); // where the app caches icons
        image.getParentFile().mkdirs();
        Files.write(image.toPath(), new byte[] {1, 2, 3});

        SettingsActivity settings = open(SettingsActivity.class);
        settings.findViewById(R.id.market_app_clean_view).performClick();
        confirmLatestDialog();
        // The app clean removes the APK of the installed app and must keep the photo frame APK,
        // whose app is not installed.
        waitFor(() -> !installed.exists());
        assertTrue(other.exists());

        View cacheButton = settings.findViewById(R.id.market_btn_cache_clean);
        cacheButton.performClick();
        confirmLatestDialog();
        // The cache clean is finished when the icon is gone and the button is enabled again.
        // SystemVal.cacheCleaning must be false by then.
        waitFor(() -> !image.exists() && cacheButton.isEnabled());
        assertFalse(SystemVal.cacheCleaning);
    }

    @Test
    public void j12_theCompanionsDownloadTaskComesFromTheStubsAnswer() throws Exception {
        AboutActivity about = open(AboutActivity.class);
        // The title is the app label, a space and SystemVal.versionName.
        assertEquals(ctx.getString(R.string.market_label) + " " + SystemVal.versionName,
                ((TextView) about.findViewById(R.id.market_title)).getText().toString());
        View download = about.findViewById(R.id.market_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // The task may finish before a poll sees it: the companion's APK fetched from the link of
        // the stub's act-223 answer shows that the task was made from it.
        waitFor(() -> market.stub.MarketStubServer.requests().stream()
                .anyMatch(r -> r.startsWith("GET /files/com.belnevio.android.pandaspace_")));
    }

    @Test
    public void j12_aFailedLookupShowsItsTipAndStartsNothing() throws Exception {
        // The base URL is saved so the finally block can restore it for later tests.
        String server = SystemConst.BASE_URL;
        SystemConst.BASE_URL = "http://127.0.0.1:9"; // nothing listens there
        try {
            open(AboutActivity.class).findViewById(R.id.market_download).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            SystemConst.BASE_URL = server;
        }
        assertEquals(ctx.getString(R.string.market_pandaspace_download_check_failure), ShadowToast.getTextOfLatestToast());
        // After the failed lookup, no task has been queued.
        assertTrue(DownloadMgr.getDownloadList().isEmpty());
    }
}
