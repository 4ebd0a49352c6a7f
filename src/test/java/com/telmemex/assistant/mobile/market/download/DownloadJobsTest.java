/*
 * Drives the app's download path end to end against the stub market server. Each test picks an app
 * from the served catalog and starts it through AppStateBusiness.setBtnAction or a parsed download
 * URL. It then polls DownloadMgr's in-memory task list, the saved files and the download_task
 * table until the task finishes or pauses. setUp runs before every test: it points the app at the
 * stub and empties the task list, the download directory, the APK cache and the task table. It
 * then brings the download manager up on Wi-Fi, so counts and files a test sees come only from
 * that test.
 */
package com.telmemex.assistant.mobile.market.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.AppBean;
import com.telmemex.assistant.mobile.market.bean.ItemType;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;
import com.telmemex.assistant.mobile.market.util.net.UrlParse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Downloads, also by the .xdt path: an app's download through its button, the download manager
 * and the stub market server.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
    /**
     * Base URL the stub server answers on, as MarketHost.start returns it; every request in these
     * tests is built from it.
     */
    String base;
    Context ctx;

    @Before
    public void setUp() throws Exception {
        // Comes first, since start rewrites MarketConfig's URL fields to this base before anything
        // reads them.
        base = MarketHost.start();
        ctx = RuntimeEnvironment.getApplication();
        // Cleared so the waits on this list, and the get(0) in j17, see only this test's tasks.
        DownloadMgr.getDownloadList().clear();
        // listFiles returns null when the directory does not exist yet, which the loop condition
        // allows for.
        File[] apps = new File(ItemType.SOFT.getFileDirPath()).listFiles();
        for (int i = 0; apps != null && i < apps.length; i++) {
            apps[i].delete();
        }
        ApkCache.map.clear();
        // Emptying the task table gives taskRows a zero baseline.
        MarketDatabaseHelper.getInstance(ctx).getDB().delete("download_task", null, null);
        // Brought up after the clean-up, so it finds no saved task to load.
        DownloadMgr.onAppActive(ctx);
        // Wi-Fi by default; j25 switches to mobile data to get the download prompt.
        network(ConnectivityManager.TYPE_WIFI);
        ShadowLooper.idleMainLooper(); // the download service starts as the app comes up
    }

    void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    /** A catalog app as the list screens read it (act 2112 items). */
    AppBean catalogApp(String pkg) throws Exception {
        // ps=50 asks for up to 50 items in one page, and the wanted package is looked for in that
        // page only.
        JSONArray items = new JSONObject(get(base + "/softs.ashx?act=2112&tagId=1&ps=50"))
                .getJSONObject("Result").getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            // Matches on the identifier field; the first matching item becomes an AppBean built
            // from its JSON.
            if (items.getJSONObject(i).getString("identifier").equals(pkg)) {
                return new AppBean(items.getJSONObject(i));
            }
        }
        throw new AssertionError(pkg + " not in the recommend list");
    }

    static String get(String url) throws Exception {
        // Reads the whole response body and decodes it as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static File stubFile(String name) {
        // Relative to the working directory; holds the APKs the stub serves, named by package and
        // a number, against which downloaded bytes are compared.
        return new File("target/stub-files", name);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls up to 300 times with a 50 ms sleep, about 15 s, idling the main looper each round
        // so work posted there, such as service starts from ShadowStartedServices, gets to run.
        for (int i = 0; i < 300 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // One last idle and check; the assertion fails with "timed out" if the condition still
        // does not hold.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.call());
    }

    /** Taps the app's button and waits until the finished task has left the download list. */
    DownloadTask downloadByButton(AppBean app) throws Exception {
        // A fresh Button each call; the tap on an app with no task starts its download.
        AppStateBusiness.setBtnAction(ctx, app, new Button(ctx));
        final DownloadTask task = DownloadMgr.findTask(app.resId);
        // Checks that the tap registered the task at once, before any looper idle.
        assertNotNull(task);
        // The tests treat removal from the list as completion of the download.
        waitFor(() -> !DownloadMgr.getDownloadList().contains(task));
        return task;
    }

    int taskRows() {
        // count(*) returns one row, so moveToFirst and column 0 give the count.
        Cursor c = MarketDatabaseHelper.getInstance(ctx).getDB().rawQuery("select count(*) from download_task", null);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    @Test
    public void j5_theApkLandsWithTheServersSizeAndTheTaskRowIsGone() throws Exception {
        DownloadTask task = downloadByButton(catalogApp("com.example.pockettorch"));
        File apk = new File(task.getPath());
        assertTrue(apk.getPath(), apk.getPath().startsWith(ItemType.SOFT.getFileDirPath()) && apk.getName().endsWith(".apk"));
        // The saved file's length must equal the stub file's length, and the task's recorded size
        // must equal that same length.
        assertEquals(stubFile("com.example.pockettorch_4.apk").length(), apk.length());
        assertEquals(apk.length(), task.getSize());
        // Zero rows: a finished task leaves no saved row.
        assertEquals(0, taskRows());
    }

    @Test
    public void j5_pauseThenResumeContinuesWithRange() throws Exception {
        AppBean app = catalogApp("com.example.tunebox");
        Button button = new Button(ctx);
        AppStateBusiness.setBtnAction(ctx, app, button);
        final DownloadTask task = DownloadMgr.findTask(app.resId);
        // Waits up to 15 s, polling every millisecond, until the first bytes have arrived, so the
        // pause below hits a download already under way.
        long until = System.currentTimeMillis() + 15000;
        while (task.getLoadSize() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(1);
        }
        // A second tap on the same button while downloading pauses it.
        AppStateBusiness.setBtnAction(ctx, app, button); // pause
        // Joins the worker thread for up to 20 s, so the state and file length read below no
        // longer change.
        task.mThread.join(20000);
        assertEquals(DownloadTask.STATE_PAUSED, task.getState());
        long paused = new File(task.getPath()).length();
        File whole = stubFile("com.example.tunebox_50.apk");
        assertTrue(paused > 0 && paused < whole.length());
        // A paused task keeps its row, unlike a finished one in the first j5 test.
        assertEquals(1, taskRows());

        // A third tap resumes from the partial file.
        AppStateBusiness.setBtnAction(ctx, app, button); // resume
        waitFor(() -> !DownloadMgr.getDownloadList().contains(task));
        // getFileSize counts only the resumed transfer: if the stub file is 5000 bytes and 1200
        // were saved before the pause, it must be 3800, so the resumed request asked for the
        // remainder only.
        assertEquals(whole.length() - paused, task.getFileSize());
        // The finished file must match the stub byte for byte, so nothing was lost or repeated
        // where the two parts join.
        assertArrayEquals(Files.readAllBytes(whole.toPath()), Files.readAllBytes(new File(task.getPath()).toPath()));
    }

    @Test
    public void j7_aFinishedDownloadAsksTheSystemInstaller() throws Exception {
        DownloadTask task = downloadByButton(catalogApp("com.example.pockettorch"));
        // The next activity started after completion must be a view of the saved APK with the
        // package-archive MIME type.
        Intent intent = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(new File(task.getPath()).getAbsolutePath(), intent.getData().getPath());
    }

    @Test
    public void j17_theFinishedNotificationIsPostedAndCancelled() throws Exception {
        // Turns the AUTO_INSTALL preference off for this test before the download.
        PreferenceUtil.putBoolean(ctx, "AUTO_INSTALL", false);
        DownloadTask task = downloadByButton(catalogApp("com.example.pockettorch"));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the app-name string resource, the same id the cancel check below
        // looks up.
        assertNotNull(shadowOf(nm).getNotification(R.string.market_app_name));
        assertEquals("Pocket Torch download finished",
                shadowOf(nm).getNotification(R.string.market_app_name).tickerText.toString());
        // the next download is cancelled from the manager: with no task left the notification goes
        AppStateBusiness.setBtnAction(ctx, catalogApp("com.example.photoframe"), new Button(ctx));
        // get(0) is the only task in the list, since setUp emptied it and the first task has
        // finished.
        DownloadTask next = DownloadMgr.getDownloadList().get(0);
        DownloadMgr.deleteTask(next);
        assertNull(shadowOf(nm).getNotification(R.string.market_app_name));
    }

    @Test
    public void j25_aLargeDownloadOnMobileDataIsPausedWithTheDialog() throws Exception {
        // On mobile data a tap on this app opens a prompt instead of starting a task.
        network(ConnectivityManager.TYPE_MOBILE);
        AppBean app = catalogApp("com.example.tunebox");
        AppStateBusiness.setBtnAction(ctx, app, new Button(ctx));
        // No task yet: the download waits for the dialog's choice.
        assertNull(DownloadMgr.findTask(app.resId));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Finds the button by its add-to-queue label and clicks it; click returns false if no view
        // with that text takes the click.
        assertTrue(click(dialog.getWindow().getDecorView(), ctx.getString(R.string.market_download_tip_add_que)));
        // Idles so the click's work on the main looper runs before the task is looked up.
        ShadowLooper.idleMainLooper();
        DownloadTask task = DownloadMgr.findTask(app.resId);
        assertNotNull(task);
        // The task's thread ends with the task paused; join waits up to 20 s for it.
        task.mThread.join(20000);
        assertEquals(DownloadTask.STATE_PAUSED, task.getState());
        assertFalse(dialog.isShowing());

        // a restart on mobile data: the download service loads the saved task and asks before going on
        DownloadMgr.onAppStop(ctx);
        ShadowLooper.idleMainLooper();
        // onAppStop drops the task from memory, while its saved row stays for the reload below.
        assertNull(DownloadMgr.findTask(app.resId));
        DownloadMgr.onAppActive(ctx);
        ShadowLooper.idleMainLooper();
        task = DownloadMgr.findTask(app.resId);
        assertNotNull(task);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                ctx.getString(R.string.market_download_no_wifi, 1)));
        // Deletes the task so it is not carried into the next test.
        DownloadMgr.deleteTask(task);
    }

    static boolean click(View v, String text) {
        // True only when a matching TextView exists and performClick reports a click listener ran.
        TextView found = find(v, text);
        return found != null && found.performClick();
    }

    static TextView find(View v, String text) {
        // contentEquals compares characters, so a styled CharSequence still matches a plain
        // String.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        // Depth-first through the children in order; the first match wins, and a view that is no
        // ViewGroup ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void xdt_theInstalledOldVersionPlusThePatchGivesTheNewApk() throws Exception {
        String pkg = "com.example.quicknotes";
        MarketHost.install(stubFile(pkg + "_2.apk"));
        // the update check offers the patch from version 2
        HttpURLConnection con = (HttpURLConnection) new URL(base + "/service.ashx?act=208").openConnection();
        // Posts the installed list as a form field: the package with 2, 1.1 and null, matching the
        // APK installed above.
        con.setDoOutput(true);
        try (OutputStream out = con.getOutputStream()) {
            out.write(("installedSofts=" + pkg + ",2,1.1,null").getBytes(StandardCharsets.UTF_8));
        }
        // The first result's downloadUrl is the link the check offers; the assert then checks it
        // names a .xdt file.
        String url = new JSONObject(new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getJSONArray("Result").getJSONObject(0).getString("downloadUrl");
        assertTrue(url, new UrlParse(url).toString().contains(".xdt"));

        // Starts the download straight from the parsed URL instead of a button; excute returns the
        // task at once.
        DownloadTask task = new SoftDownFlowImp(ctx, new UrlParse(url)).excute(false);
        waitFor(() -> !DownloadMgr.getDownloadList().contains(task));
        assertTrue(task.getPath().endsWith(".apk"));
        // The saved file must equal the stub's _3 APK, so the patch was applied to the installed
        // _2 APK.
        assertArrayEquals(Files.readAllBytes(stubFile(pkg + "_3.apk").toPath()),
                Files.readAllBytes(new File(task.getPath()).toPath()));
    }

    @Test
    public void j23_aPaidLinkStartsNoDownload() throws Exception {
        UrlParse paid = new UrlParse();
        paid.iniUrl(base + "/softs.ashx?act=601&resId=1002");
        // Counts the requests the stub has seen so far, to prove below that the paid link sent
        // none.
        int asked = market.stub.MarketStubServer.requests().size();

        // download returns null for this link and queues no task.
        assertNull(AppStateBusiness.download(ctx, paid, true));
        assertTrue(DownloadMgr.getDownloadList().isEmpty());
        assertEquals(asked, market.stub.MarketStubServer.requests().size());
    }
}
