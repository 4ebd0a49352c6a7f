/*
 * Makes the app's started services run under Robolectric. startService and stopService keep the
 * parent shadow's recording. For an explicit intent naming a Service class in the app's package,
 * they then post work to the main looper that creates the service on its first start, hands each
 * start command to its one live instance, and destroys it on stop. Since all of this is posted, it
 * runs only when a test idles the main looper. The static map and counter are shared by every
 * context; reset clears the map between tests.
 */
package com.telmemex.assistant.mobile.market.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Host harness: Robolectric only records startService. A device runs the app's own started
 * services: on the main thread it creates one, hands it each start command, and destroys it on
 * stopService. The calls are still recorded, so the host's FORWARD_SERVICE delivery is unchanged.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowStartedServices extends ShadowContextImpl {
    /**
     * Keyed by service class name, so repeated starts of one class reuse one instance.
     */
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * Counts up across all services; each start command gets the next id, starting at 1.
     */
    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(final Intent intent) {
        ComponentName name = super.startService(intent);
        // Null for implicit intents and for other packages' components, which stay only recorded.
        final Class<? extends Service> service = ownService(intent);
        if (service != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                ServiceController<? extends Service> controller = running.get(service.getName());
                // First start: builds and creates the service with the starting intent.
                if (controller == null) {
                    controller = Robolectric.buildService(service, intent).create();
                    running.put(service.getName(), controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            });
        }
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        final Class<? extends Service> service = ownService(intent);
        if (service != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // Removed before destroy, so a later start builds a new instance; a stop for a
                // service not running does nothing.
                ServiceController<? extends Service> controller = running.remove(service.getName());
                if (controller != null) controller.destroy();
            });
        }
        return stopped;
    }

    /** The app's own service an explicit intent names, or null. */
    private static Class<? extends Service> ownService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
            return null;
        try {
            // A class name that cannot be loaded, or a class that is no Service, gives null.
            Class<?> cls = Class.forName(component.getClassName());
            return Service.class.isAssignableFrom(cls) ? cls.asSubclass(Service.class) : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Resetter
    public static void reset() {
        // Resets the parent shadow's state along with the running instances.
        ShadowContextImpl.reset();
        running.clear();
    }
}
