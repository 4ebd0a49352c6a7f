/*
 * Exercises the startup report through NdStartBusiness.start, which stores each start as a Login
 * row. NdStartupAction builds the upload payload from the stored rows and decodes the server's
 * answer. The first test checks that rows pile up while reports fail, that the payload lists them
 * oldest first, and that only an accepted answer empties the table. The second test checks the
 * network type stored for an LTE start.
 */
package com.telmemex.assistant.mobile.market.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.telmemex.assistant.mobile.market.channel.entity.Login;
import com.telmemex.assistant.mobile.market.channel.entity.NdBufferData;
import com.telmemex.assistant.mobile.market.channel.entity.NdStartBusiness;
import com.telmemex.assistant.mobile.market.provider.MarketDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** The startup report; a failed report waits in tab_login and rides along with the next one. */
@RunWith(RobolectricTestRunner.class)
public class StartupReportTest {
    private Context ctx;

    @Before
    public void freshDatabase() {
        ctx = RuntimeEnvironment.getApplication();
        // The helper is obtained as a shared instance, so its database is closed before each test
        // uses it.
        MarketDatabaseHelper.getInstance(ctx).closeDbHelper();
    }

    /**
     * Starts store their rows in the background, so this polls up to 100 times, 50 ms apart (about
     * 5 s), until at least the expected number of rows is there. It returns the last list read
     * even if shorter, leaving the caller's assertion to report the shortfall.
     */
    private List<Login> stored(int expected) throws InterruptedException {
        List<Login> list = null;
        for (int i = 0; i < 100; i++) {
            list = NdBufferData.getLoginAscend(ctx).list;
            if (list != null && list.size() >= expected)
                break;
            Thread.sleep(50);
        }
        return list;
    }

    @Test
    public void failedReportIsStoredAndSentWithTheNextReport() throws Exception {
        // The first commit's digest name and 3DES key are empty, so encoding the report fails and the
        // start is stored.
        NdStartBusiness.start(ctx);
        List<Login> first = stored(1);
        assertEquals(1, first.size());

        NdStartBusiness.start(ctx);
        assertEquals("the stored start is kept while reports fail", 2, stored(2).size());

        NdStartupAction next = new NdStartupAction(ctx);
        JSONObject report = new JSONObject(next.buildUploadPayload());
        JSONArray logins = report.getJSONArray("Logins");
        assertEquals(2, logins.length());
        // Row 0 of the payload carries the time of the first stored start, so the Logins array
        // follows getLoginAscend's order.
        assertEquals(first.get(0).time, logins.getJSONObject(0).getLong("Time"));
        assertEquals(PhoneProperty.getOsVersion(), report.getString("OsVersion"));

        // An answer with a result other than 0 keeps the backlog; result 0 clears what was sent.
        byte[] refused = new byte[16];
        // A 16-byte answer that differs from the accepted all-zero one only at index 2.
        refused[2] = 1;
        assertFalse(next.decode(refused));
        assertEquals(2, NdBufferData.getLoginAscend(ctx).list.size());
        assertTrue(next.decode(new byte[16]));
        assertEquals(0, NdBufferData.getLoginAscend(ctx).list.size());
    }

    @Test
    public void aStartOnLteIsStoredAs4G() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Both the active connection and the telephony network type are set to LTE, so the start
        // sees the same type whichever source it reads; 70 is the value the stored row must hold.
        shadowOf((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        NdStartBusiness.start(ctx);
        assertEquals(70, stored(1).get(0).netType);
    }
}
