/*
 * Covers updates of installed apps end to end against the stub catalog. setUp starts the stub and
 * reports a Wi-Fi network. It clears the app's static caches by reflection, as a new process would
 * find them, and installs quicknotes at version code 2 and filekeeper at 20. Each test runs the
 * synchronous update check, opens the updates screen and reads its rows through the adapter behind
 * the header wrapper. The rows are rendered as "pkg version" strings. The tests then click inside
 * rows, send package-added broadcasts or call the host request, and settle after each step so that
 * queued work has run before the assertions.
 */
package com.telmemex.assistant.mobile.market.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.PandaSpace;
import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.MyAppBean;
import com.telmemex.assistant.mobile.market.business.InstalledAppUpdate;
import com.telmemex.assistant.mobile.market.data.SystemEvent;
import com.telmemex.assistant.mobile.market.detail.DetailActivity;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;
import com.telmemex.assistant.mobile.market.provider.SoftNoupdateProvider;
import com.telmemex.assistant.mobile.market.receiver.UpdateManager;
import com.telmemex.assistant.mobile.market.util.android.SoftUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Updates of installed apps against the stub server, uninstall, package changes,
 * the host's update request.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateJobsTest {
    /**
     * The application context, set in setUp before any test uses it.
     */
    Context ctx;

    @Before
    public void setUp() throws Exception {
        // The network is set to connected Wi-Fi before the app state is reset and the packages are
        // installed.
        MarketHost.start();
        ctx = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        freshProcess();
        DownloadMgr.getDownloadList().clear();
        install("com.example.quicknotes", 2);
        install("com.example.filekeeper", 20);
    }

    /** a fresh process: the app's caches of installed apps, its update map and database helper start empty */
    static void freshProcess() throws Exception {
        // Each named field must exist as a static field on the class, or getDeclaredField throws
        // NoSuchFieldException. Setting it to null drops the cached instance, so the next use
        // builds a fresh one.
        clearStatic(SoftUtil.class, "sysInstalledList");
        clearStatic(SoftUtil.class, "installedList");
        clearStatic(SoftNoupdateProvider.class, "mInstance");
        clearStatic(MarketDatabaseHelper.class, "dbHelper");
        InstalledAppUpdate.getMap().clear();
    }

    static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** installs the stub catalog's own APK of that version, signed with the stub's one key */
    void install(String pkg, int code) {
        // For example, ("com.example.quicknotes", 2) installs
        // target/stub-files/com.example.quicknotes_2.apk.
        MarketHost.install(new File("target/stub-files", pkg + "_" + code + ".apk"));
    }

    /**
     * The settle after setup lets the screen's background loading finish before rows are read.
     */
    SoftUpgradedActivity open() throws Exception {
        SoftUpgradedActivity a = Robolectric.buildActivity(SoftUpgradedActivity.class).setup().get();
        MarketHost.settle();
        return a;
    }

    /**
     * The list view wraps the real adapter in a HeaderViewListAdapter because it carries a header
     * row. Unwrapping gives indexes without the header offset.
     */
    static SoftUpgradedExpandAdapter adapter(SoftUpgradedActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.market_scroll_tab);
        return (SoftUpgradedExpandAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
    }

    /** "pkg newVersion" per updatable row, then "-" for the ignored section's marker, then "pkg ignored" */
    static List<String> rows(SoftUpgradedActivity a) {
        List<String> out = new ArrayList<String>();
        for (MyAppBean b : adapter(a).getmAppList()) {
            // An updatable row becomes, for example, "com.example.quicknotes 1.2". The
            // ignored-section marker becomes "-", and an ignored app becomes
            // "com.example.quicknotes ignored".
            out.add(b.isForIgnoreText ? "-" : b.packageName + (b.isIgnored ? " ignored" : " " + b.newVersion));
        }
        return out;
    }

    /**
     * Returns the index in the adapter's own list, not the ListView position, which also counts
     * headers. A missing package fails the test with an AssertionError.
     */
    static int row(SoftUpgradedActivity a, String pkg) {
        List<MyAppBean> list = adapter(a).getmAppList();
        for (int i = 0; i < list.size(); i++) {
            if (pkg.equals(list.get(i).packageName)) {
                return i;
            }
        }
        throw new AssertionError(pkg + " not listed");
    }

    static void clickInRow(SoftUpgradedActivity a, String pkg, int id) {
        ListView lv = (ListView) a.findViewById(R.id.market_scroll_tab);
        // A fresh row view is built with a null convertView. performClick returns true only when
        // the child has a click listener, so the assertion also checks that the button is wired.
        assertTrue(adapter(a).getView(row(a, pkg), null, lv).findViewById(id).performClick());
    }

    void checkUpdates() throws Exception {
        // The check is run synchronously, and the settle lets the results it posts reach the
        // update map before a screen is opened.
        UpdateManager.updateRightnowSync(ctx);
        MarketHost.settle();
    }

    @Test
    public void j8_installedOldVersionsAreListedAndAnIgnoreOutlivesARestart() throws Exception {
        checkUpdates();
        SoftUpgradedActivity a = open();
        // the patch the stub offers for the installed 1.1 puts quicknotes first, with its saving shown
        assertEquals("[com.example.quicknotes 1.2, com.example.filekeeper 2.1]", rows(a).toString());
        assertTrue(InstalledAppUpdate.canSmartUpgrade("com.example.quicknotes"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.market_layout2).getVisibility());

        // Ignoring quicknotes moves it below the "-" marker and leaves filekeeper as the only
        // updatable row.
        clickInRow(a, "com.example.quicknotes", R.id.market_ignore);
        MarketHost.settle();
        assertEquals("[com.example.filekeeper 2.1, -, com.example.quicknotes ignored]", rows(a).toString());

        // a fresh start: the update check runs again and the screen is built anew
        freshProcess();
        checkUpdates();
        SoftUpgradedActivity b = open();
        assertEquals("[com.example.filekeeper 2.1, -, com.example.quicknotes ignored]", rows(b).toString());

        // "Don't ignore" brings the row back with the screen's refresh half a second later
        clickInRow(b, "com.example.quicknotes", R.id.market_app_btn);
        MarketHost.settle();
        assertEquals("[com.example.quicknotes 1.2, com.example.filekeeper 2.1]", rows(b).toString());
    }

    @Test
    public void j8_aTapOnTheHeaderRowDoesNothingAndATapOnARowOpensThatRow() throws Exception {
        checkUpdates();
        SoftUpgradedActivity a = open();
        ListView lv = (ListView) a.findViewById(R.id.market_scroll_tab);
        // ListView position 0 is the header, so this click must not expand any app row.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0); // the guess-you-like header
        int quicknotes = row(a, "com.example.quicknotes");
        // Adapter indexes are shifted by the header count to get ListView positions.
        lv.performItemClick(null, lv.getHeaderViewsCount() + quicknotes, 0);
        assertEquals(View.VISIBLE, adapter(a).getView(quicknotes, null, lv).findViewById(R.id.market_updateLayout).getVisibility());
        int filekeeper = row(a, "com.example.filekeeper");
        assertEquals(View.GONE, adapter(a).getView(filekeeper, null, lv).findViewById(R.id.market_updateLayout).getVisibility());
    }

    @Test
    public void j9_uninstallFromAnUpdateRowAsksTheSystemUninstaller() throws Exception {
        checkUpdates();
        SoftUpgradedActivity a = open();
        clickInRow(a, "com.example.filekeeper", R.id.market_uninstall);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, intent.getAction());
        assertEquals("package:com.example.filekeeper", intent.getDataString());
    }

    @Test
    public void j16_installingADownloadedUpdateOpensItInDetailAndTakesItOffTheUpdateList() throws Exception {
        // The app's receiver is registered so that the package-added broadcast sent later reaches
        // it.
        PandaSpace.registerReceiver(ctx);
        checkUpdates();
        SoftUpgradedActivity updates = open();
        // the row's button downloads the update
        clickInRow(updates, "com.example.filekeeper", R.id.market_app_btn);
        DownloadTask task = DownloadMgr.findTask(adapter(updates).getmAppList().get(row(updates, "com.example.filekeeper")).resId);
        // A task leaves the download list when it completes. The loop stops then, or after 15
        // settles if it never does.
        for (int i = 0; i < 15 && DownloadMgr.getDownloadList().contains(task); i++) {
            MarketHost.settle();
        }
        assertTrue(new File(task.getPath()).exists());
        // the update is signed like the installed app, so it goes to the system installer
        Intent installer = shadowOf((Application) ctx).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(Uri.fromFile(new File(task.getPath())), installer.getData());
        Intent open = new Intent(ctx, DetailActivity.class).putExtra("IDENTIFIER", "com.example.filekeeper");
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        MarketHost.settle();
        TextView button = (TextView) detail.findViewById(R.id.market_detailstate);
        // Before the new version is installed, the detail screen's state button does not read as
        // the run label.
        assertFalse(ctx.getString(R.string.market_download_run).contentEquals(button.getText()));

        final List<String> added = new ArrayList<String>();
        SystemEvent.EventListener listener = new SystemEvent.EventListener() {
            @Override
            public void onEvent(int eventId, SystemEvent.EventTypeData data) {
                added.add(((SystemEvent.EventType1Data) data).packageName);
            }
        };
        // The listener for event id 1 records the package name carried by each event.
        SystemEvent.addListener(1, listener);
        // Version code 21 is the update's file, so the installed app is no longer outdated when
        // the broadcast arrives.
        install("com.example.filekeeper", 21);
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.filekeeper")));
        MarketHost.settle();

        assertEquals("[com.example.filekeeper]", added.toString());
        // The same detail button, still on screen, has switched to the run label in response to
        // the broadcast.
        assertEquals(ctx.getString(R.string.market_download_run), button.getText().toString());
        assertFalse(InstalledAppUpdate.getMap().containsKey("com.example.filekeeper"));
        // A newly opened updates screen lists only quicknotes.
        assertEquals("[com.example.quicknotes 1.2]", rows(open()).toString());
        SystemEvent.removeListener(1, listener);
        PandaSpace.stopProcessFromOuter(ctx);
    }

    @Test
    public void j16_anInstalledUpdateIsNotOfferedAgainByTheNextCheck() throws Exception {
        PandaSpace.registerReceiver(ctx);
        checkUpdates();
        // The newer version is installed between two checks, and the second check must not offer
        // it again.
        install("com.example.filekeeper", 21);
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.filekeeper")));
        MarketHost.settle();
        checkUpdates();
        assertEquals("[com.example.quicknotes 1.2]", rows(open()).toString());
        PandaSpace.stopProcessFromOuter(ctx);
    }

    @Test
    public void j26_theHostsUpdateRequestIsAnsweredByBroadcast() throws Exception {
        PandaSpace.requestUpdateData(ctx, true, "cuid-1");
        MarketHost.settle();
        Intent answer = null;
        // If the answer was broadcast more than once, the loop keeps the last matching intent.
        for (Intent i : shadowOf((Application) ctx).getBroadcastIntents()) {
            if ("com.telmemex.assistant.mobile.market.business.getUpdateBean".equals(i.getAction())) {
                answer = i;
            }
        }
        assertNotNull(answer);
        // The count of 2 matches the two outdated apps installed in setUp.
        assertEquals(2, answer.getIntExtra("num", 0));
        List<String> list = answer.getStringArrayListExtra("list");
        assertTrue(list.toString(), list.contains("com.example.quicknotes") && list.contains("com.example.filekeeper"));
        // Sets the static send flag back to false, so later tests start without it.
        InstalledAppUpdate.setmSendUpdateInfo(false);
    }
}
