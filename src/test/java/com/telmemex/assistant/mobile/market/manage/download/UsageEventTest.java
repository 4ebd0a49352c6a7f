/*
 * Clears Robolectric's captured log, builds and sets up the downloads screen, then asks MarketHost
 * whether event 7010112 was sent to the plug-in host.
 */
package com.telmemex.assistant.mobile.market.manage.download;

import static org.junit.Assert.assertTrue;

import com.telmemex.assistant.mobile.market.host.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Opening the downloads screen hands its usage event to the plug-in host. */
@RunWith(RobolectricTestRunner.class)
public class UsageEventTest {

    @Test
    public void openingTheDownloadsScreenSubmitsItsEvent() {
        ShadowLog.clear();
        Robolectric.buildActivity(DownloadActivity.class).setup();
        assertTrue(MarketHost.eventSent(7010112));
    }
}
