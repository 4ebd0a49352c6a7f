package com.telmemex.assistant.mobile.market.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.dynamic.plugin.PluginUtil;
import com.telmemex.assistant.mobile.market.config.MarketConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.TimeUnit;

import market.stub.MarketStubServer;

/**
 * Host harness: starts the stub market server, points the app at it through the one setting
 * market.server, and builds the intents a launcher host sends.
 */
public class MarketHost {

    /** Starts the stub server once and points every server URL field of MarketConfig at it. */
    public static String start() throws Exception {
        String base = MarketStubServer.start();
        for (Field field : MarketConfig.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getName().endsWith("Url")
                    && field.getType() == String.class) {
                field.set(null, base);
            }
        }
        return base;
    }

    public static Intent launchIntent(Class<?> activity) {
        return new Intent(RuntimeEnvironment.getApplication(), activity);
    }

    /**
     * Waits for the app's background work, a few rounds, while the main looper runs and its clock
     * moves on as a device's does: 100 ms a round, so a repeating timer cannot hold a run.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Whether the app has handed usage event id to the plug-in host (its log since ShadowLog.clear). */
    public static boolean eventSent(int id) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(PluginUtil.TAG))
            if (item.msg.startsWith("submitEvent " + id)) return true;
        return false;
    }

    /** Installs an APK on the device as its package manager would: its package, version and signature. */
    public static void install(File apk) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        pi.applicationInfo.sourceDir = apk.getAbsolutePath();
        shadowOf(pm).installPackage(pi);
    }
}
