package com.telmemex.assistant.mobile.market.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.nd.hilauncherdev.webconnect.downloadmanage.model.PluginDownloadForwardService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/**
 * Host side of the game centre: registers the stand-in for the host launcher's download service
 * under "<package>.FORWARD_SERVICE" (bound through the shadow application) and hands it the start
 * commands the app sends there, as the host would.
 */
public class HostDownloadService {

    final Application app = RuntimeEnvironment.getApplication();
    final String action = app.getPackageName() + ".FORWARD_SERVICE";
    final ServiceController<PluginDownloadForwardService> service =
            Robolectric.buildService(PluginDownloadForwardService.class).create();
    int delivered;

    public static HostDownloadService register() {
        HostDownloadService host = new HostDownloadService();
        Intent intent = new Intent(host.action).setPackage(host.app.getPackageName());
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(host.app, PluginDownloadForwardService.class), host.service.get().onBind(intent));
        return host;
    }

    /** Hands the start commands sent to the service since the last call to it; returns them. */
    public List<Intent> deliver() {
        List<Intent> started = shadowOf(app).getAllStartedServices();
        List<Intent> commands = new ArrayList<>();
        for (; delivered < started.size(); delivered++) {
            Intent intent = started.get(delivered);
            if (action.equals(intent.getAction()) && intent.hasExtra("identification")) { // not the bind
                commands.add(intent);
                service.withIntent(intent).startCommand(0, delivered);
            }
        }
        return commands;
    }
}
