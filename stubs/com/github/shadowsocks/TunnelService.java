// Stands in for the VPN core's tunnel service: reports Connecting then Connected when started, Stopping then Stopped on the CLOSE broadcast; it carries no traffic.
package com.github.shadowsocks;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.bg.BaseService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TunnelService extends Service {

    /** The one tunnel of this process; clients bound or not reach it here. */
    public static final Stub BINDER = new Stub();

    @Override
    public IBinder onBind(Intent intent) {
        return BINDER;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BINDER.start(this);
        return START_NOT_STICKY;
    }

    public static final class Stub extends Binder implements IShadowsocksService {

        private final CopyOnWriteArrayList<ShadowsocksConnection.Callback> callbacks = new CopyOnWriteArrayList<>();
        /** The application the tunnel runs in; null while stopped. */
        private Context running;

        public void register(ShadowsocksConnection.Callback callback) {
            callbacks.addIfAbsent(callback);
        }

        @Override
        public void stopListening(ShadowsocksConnection.Callback callback) {
            callbacks.remove(callback);
        }

        @Override
        public void unregisterCallback(ShadowsocksConnection.Callback callback) {
            callbacks.remove(callback);
        }

        /** Reports Connecting now and Connected later on the main thread, unless closed first; a running tunnel is left as it is. */
        void start(Context context) {
            Context app = context.getApplicationContext();
            if (running == app) {
                return;
            }
            running = app;
            IntentFilter filter = new IntentFilter("com.github.shadowsocks.CLOSE");
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(new CloseReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(new CloseReceiver(), filter);
            }
            report(BaseService.State.Connecting);
            // Connected follows with no proxy or network set up, where the core reports it only
            // once the tunnel is up.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (running == app) {
                    report(BaseService.State.Connected);
                }
            });
        }

        private void report(BaseService.State state) {
            for (ShadowsocksConnection.Callback callback : callbacks) {
                callback.stateChanged(state);
            }
        }

        private final class CloseReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                Context app = context.getApplicationContext();
                app.unregisterReceiver(this);
                running = null;
                report(BaseService.State.Stopping);
                report(BaseService.State.Stopped);
                app.stopService(new Intent(app, TunnelService.class));
            }
        }
    }
}
