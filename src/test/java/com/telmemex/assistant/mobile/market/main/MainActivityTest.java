/*
 * Builds the launcher activity against the stub server and checks what its startup leaves behind.
 * The embedded activity must be a FocusActivity. After the delayed startup and a settle, act 226
 * must have its URL in act_config and param_config must have rows. An act=208 POST must have been
 * sent, and the download task pre-seeded in the database must have been loaded by resource id.
 */
package com.telmemex.assistant.mobile.market.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telmemex.assistant.mobile.market.download.DownloadMgr;
import com.telmemex.assistant.mobile.market.focus.FocusActivity;
import com.telmemex.assistant.mobile.market.host.MarketHost;
import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import market.stub.MarketStubServer;

/** The launcher activity embeds the home page and runs its startup steps against the stub server. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {

    @Test
    public void startEmbedsTheHomeStoresTheConfigAndChecksUpdates() throws Exception {
        String base = MarketHost.start();
        // Only requests logged after this count are searched for the update check, so traffic from
        // earlier tests cannot satisfy it.
        int earlier = MarketStubServer.requests().size();
        SQLiteDatabase db = MarketDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Both config tables are emptied first, so the rows found later can only have been written
        // by this start.
        db.delete("act_config", null, null);
        db.delete("param_config", null, null);
        // The resId=1006 in this saved URL is the key that findTask looks up at the end.
        String saved = base + "/files/com.example.photoframe_12.apk?act=207&resId=1006&resName=Photo+Frame" // saved by an earlier start
                + "&identifier=com.example.photoframe&versionName=1.2&versionCode=12";
        db.delete("download_task", null, null);
        db.execSQL("insert into download_task(url, size, path, logo_url) values(?, ?, ?, ?)", new Object[] {saved, "0", "", ""});
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MarketHost.launchIntent(MainActivity.class)).setup().get();

        // The embedded activity is registered in the LocalActivityManager under the decimal string
        // of PARENT_ID.
        assertTrue(main.getLocalActivityManager().getActivity("" + MainActivity.PARENT_ID) instanceof FocusActivity);

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // initData starts half a second after creation
        MarketHost.settle();
        Cursor acts = db.rawQuery("select url from act_config where act = ?", new String[] {"226"});
        assertTrue(acts.moveToNext());
        assertEquals(base + "/soft/phone/detail.aspx", acts.getString(0));
        acts.close();
        Cursor params = db.rawQuery("select count(*) from param_config", null);
        params.moveToNext();
        assertTrue(params.getInt(0) > 0);
        params.close();
        boolean updateChecked = false;
        // The |= keeps the flag true once any request in the new slice is a service.ashx POST with
        // act=208.
        for (String request : MarketStubServer.requests().subList(earlier, MarketStubServer.requests().size())) {
            updateChecked |= request.startsWith("POST /service.ashx?") && request.contains("act=208");
        }
        assertTrue(updateChecked);
        assertNotNull(DownloadMgr.findTask("1006")); // the download service started and loaded the saved task
    }
}
