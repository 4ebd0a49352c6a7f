package com.telmemex.assistant.mobile.market.host;

import android.graphics.Bitmap;
import android.os.Environment;

import com.telmemex.assistant.mobile.market.PandaSpace;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.ByteBuffer;

/**
 * Host harness: the app's own application, created after the stub market server has started and
 * config/MarketConfig points at it, as a host would set the app up
 * before starting it. Every Robolectric run uses it (robolectric.properties).
 */
public class HostApplication extends PandaSpace {
    static {
        try {
            MarketHost.start();
        } catch (Exception e) {
            throw new IllegalStateException("stub market server did not start", e);
        }
    }

    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone has its storage mounted
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // The native runtime fills its JNI class table (java.nio buffers) on first use without a lock; two
            // of the app's image threads at once abort the run (JniConstants: Class not found). Fill it here first.
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
        super.onCreate();
    }
}
