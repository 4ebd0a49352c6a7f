package com.telmemex.assistant.mobile.market.manage.download;

import static org.junit.Assert.assertTrue;

import com.android.dynamic.plugin.PluginUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** J19: opening the downloads screen hands its usage event to the plug-in host. */
@RunWith(RobolectricTestRunner.class)
public class UsageEventTest {

    @Test
    public void openingTheDownloadsScreenSubmitsItsEvent() {
        ShadowLog.clear();
        Robolectric.buildActivity(DownloadActivity.class).setup();
        boolean submitted = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PluginUtil.TAG))
            submitted |= item.msg.startsWith("submitEvent 7010112");
        assertTrue(submitted);
    }
}
