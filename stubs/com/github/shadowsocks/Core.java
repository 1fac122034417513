// Stands in for the VPN core's entry point: keeps the application and starts the stand-in TunnelService.
package com.github.shadowsocks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import kotlin.reflect.KClass;

public final class Core {

    public static Application app;

    private Core() {
    }

    /** The stand-in shows no notification, so the screen it would open is not kept. */
    public static void init(Application app, KClass<? extends Activity> configureClass) {
        Core.app = app;
    }

    /** Starts the service and, as a host may not create it (Robolectric), drives its start in-process. */
    public static void startService() {
        // A plain start, where the core starts its service in the foreground.
        app.startService(new Intent(app, TunnelService.class));
        TunnelService.BINDER.start(app);
    }
}
