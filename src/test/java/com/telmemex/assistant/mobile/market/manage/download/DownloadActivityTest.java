/*
 * Drives the download manager screen with real downloads from the stub server. Each test asks the
 * stub's act=223 lookup for a download URL, starts the download through AppStateBusiness, and
 * polls the main looper until the task finishes. The first test then finds the finished file in
 * the screen's list and checks that the row's button starts the system package installer on that
 * file. The second test stops a download part way through and pads the file to its full size
 * without the real bytes. The resumed download fails as a broken APK, and the redownload offered
 * by the error row's dialog must yield the stub's exact file.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telmemex.assistant.mobile.market.R;
import com.telmemex.assistant.mobile.market.bean.ItemType;
import com.telmemex.assistant.mobile.market.business.AppStateBusiness;
import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.download.DownloadTask;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.util.android.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The download manager lists a downloaded APK and its install button asks the system installer; a
 * download that arrives damaged is fetched again from its error row.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {

    @Test
    public void theDownloadedFileIsListedAndItsInstallButtonAsksTheInstaller() throws Exception {
        String base = MarketHost.start();
        Application app = RuntimeEnvironment.getApplication();
        // With AUTO_INSTALL off, the installer intent read after the button click is expected to
        // come from the button.
        PreferenceUtil.putBoolean(app, "AUTO_INSTALL", false);
        DownloadMgr.onAppActive(app);
        ShadowLooper.idleMainLooper(); // the download service starts as the app comes up
        // The download URL comes from Result.downloadUrl in the stub's act=223 JSON answer.
        String url = new JSONObject(new String(new URL(base + "/softs.ashx?act=223&identifier=com.example.pockettorch")
                .openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Result").getString("downloadUrl");
        DownloadTask task = AppStateBusiness.download(app, url, true);
        // The loop polls at most 300 times, 50 ms apart (about 15 seconds), and stops once the
        // finished task has left the download list.
        for (int i = 0; i < 300 && DownloadMgr.getDownloadList().contains(task); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        File apk = new File(task.getPath());
        assertTrue(apk.getPath().startsWith(ItemType.SOFT.getFileDirPath()));

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.market_download_task_view);
        DownloadExpandableListAdapter adapter = (DownloadExpandableListAdapter) list.getExpandableListAdapter();
        // Group 1 of the expandable list must hold exactly one child, the finished torch download.
        assertEquals(1, adapter.getChildrenCount(1));
        View row = adapter.getChildView(1, 0, true, null, list);
        assertEquals("Pocket Torch", ((TextView) row.findViewById(R.id.market_name)).getText().toString());
        row.findViewById(R.id.market_function).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The installer's data path must be the downloaded file's absolute path.
        assertEquals(apk.getAbsolutePath(), intent.getData().getPath());
    }

    @Test
    public void aDamagedDownloadIsFetchedAgainFromItsErrorRow() throws Exception {
        String base = MarketHost.start();
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network is reported so the download can run.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DownloadMgr.onAppActive(app);
        ShadowLooper.idleMainLooper(); // the download service starts as the app comes up
        String url = new JSONObject(new String(new URL(base + "/softs.ashx?act=223&identifier=com.example.tunebox")
                .openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("Result").getString("downloadUrl");
        DownloadTask task = AppStateBusiness.download(app, url, true);
        // The loop waits up to 15 seconds for the first bytes, so the stop below lands in the
        // middle of the transfer.
        long until = System.currentTimeMillis() + 15000;
        while (task.getLoadSize() == 0 && System.currentTimeMillis() < until) {
            Thread.sleep(1);
        }
        task.stop();
        // The worker thread is read from the private mThread field and joined for up to 20
        // seconds, so it cannot write to the file while it is resized.
        Field running = DownloadTask.class.getDeclaredField("mThread");
        running.setAccessible(true);
        ((Thread) running.get(task)).join(20000);
        try (RandomAccessFile damaged = new RandomAccessFile(task.getPath(), "rw")) {
            damaged.setLength(task.getSize()); // the rest of the file is lost: whole size, no APK
        }
        // The file already has its full length, so the resumed task reaches its end without the
        // real content. The loop then waits up to about 15 seconds for STATE_APK_ERROR.
        task.resume();
        for (int i = 0; i < 300 && task.getState() != DownloadTask.STATE_APK_ERROR; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertEquals(DownloadTask.STATE_APK_ERROR, task.getState());

        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.market_download_task_view);
        DownloadExpandableListAdapter adapter = (DownloadExpandableListAdapter) list.getExpandableListAdapter();
        // Clicking the status of the error row, group 0 and child 0, opens a dialog whose third
        // button offers the redownload.
        adapter.getChildView(0, 0, true, null, list).findViewById(R.id.market_download_status).performClick();
        TextView again = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.market_button3);
        assertEquals(app.getString(R.string.market_apk_error_redown), again.getText().toString());
        again.performClick();
        for (int i = 0; i < 300 && DownloadMgr.getDownloadList().contains(task); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The second download must reproduce the stub's tunebox_50 APK byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("target/stub-files", "com.example.tunebox_50.apk").toPath()),
                Files.readAllBytes(new File(task.getPath()).toPath()));
        new File(task.getPath()).delete(); // the other case counts the downloaded files
    }
}
