/*
 * Drives a Shadowsocks VPN connection from static state and reacts to the service's callbacks.
 * stateChanged updates the connected flag and timestamp and reports status codes through
 * onStatusChange. stopVpn sends a close broadcast, releases the service binding step by step and
 * then ends the process. fetchIpInfo queries an IP lookup service asynchronously. Its
 * IpInfoCallback stores the client IP and, when the country is China, launches an exit coroutine.
 */
package app.vpn;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.aa.bb.full.app.FullApplication;
import com.aa.bb.full.bean.FullVpn;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.aidl.IShadowsocksService;
import com.github.shadowsocks.aidl.ShadowsocksConnection;
import com.github.shadowsocks.aidl.TrafficStats;
import com.github.shadowsocks.bg.BaseService;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;

import analytics.EventLogger;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import storage.Prefs;

/**
 * Controls the VPN connection and reports its state changes.
 */
public final class VpnController implements ShadowsocksConnection.Callback {
    public static boolean fastConnect = true;
    public static boolean connected = false, starting = false;
    /**
     * Holds the epoch milliseconds of the last Connected state, and is reset to 0 on Stopped.
     */
    public static long connectedSince = 0;
    public static Job serviceState = null;
    public static boolean skipResult = false;
    public static String ipInfoUrl = "https://ipinfo.io/json";

    /**
     * Receives 100 on Connected and 101 on Stopped. While it is null, changes are not reported.
     */
    public static Function1<? super Integer, Unit> onStatusChange = null;

    public static final VpnController instance = new VpnController();
    public static final ShadowsocksConnection connection = new ShadowsocksConnection();
    public static FullVpn currentVpn = null;

    /**
     * Tears down the service link in order (close broadcast, stopListening, unbind, unlinkToDeath,
     * then unregisterCallback) and then ends the whole process. Each step swallows its own failure
     * so that teardown always reaches System.exit(0).
     */
    public final void stopVpn() {
        sendCloseBroadcast();
        ShadowsocksConnection connection = VpnController.connection;
        Context context = FullApplication.mContext;
        IShadowsocksService service = connection.service;
        // stopListening is called only while listening is set. The flag is then cleared even if the
        // call failed.
        if (service != null && connection.listening) {
            try {
                service.stopListening(connection.serviceCallback);
            } catch (RemoteException e) {
                // ignore
            }
        }
        connection.listening = false;
        // Unbinding a connection that is not bound throws IllegalArgumentException, so this is
        // guarded by bound and the exception is ignored.
        if (connection.bound) {
            try {
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                // ignore
            }
        }
        // bound is cleared whatever the outcome, so a later teardown skips the unbind.
        connection.bound = false;
        // unlinkToDeath throws NoSuchElementException when the recipient is not linked, and that
        // case is ignored.
        if (connection.deathLinked) {
            try {
                IBinder binder = connection.binder;
                if (binder != null) {
                    binder.unlinkToDeath(connection, 0);
                }
            } catch (NoSuchElementException e) {
                // ignore
            }
        }
        connection.binder = null;
        try {
            IShadowsocksService boundService = connection.service;
            if (boundService != null) {
                boundService.unregisterCallback(connection.serviceCallback);
            }
        } catch (RemoteException e) {
            // ignore
        }
        connection.service = null;
        connection.callback = null;
        // Terminates the whole process, so no caller code after stopVpn runs.
        System.exit(0);
    }

    public final void fetchIpInfo() {
        // The device locale's country code is captured now and used later if the lookup response
        // has no country.
        String local = Locale.getDefault().getCountry();
        // A new OkHttpClient is built on each call. enqueue runs the request on OkHttp's own
        // threads and delivers the outcome to IpInfoCallback away from the caller's thread.
        new OkHttpClient()
                .newCall(new Request.Builder()
                                .url(ipInfoUrl)
                                .build())
                .enqueue(new IpInfoCallback(local));
    }

    public static final class IpInfoCallback implements Callback {

        @NonNull
        public final String local;

        public IpInfoCallback(String local) {
            super();
            this.local = local;
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            ResponseBody body = response.body();
            String json = null;
            // With no body, json stays null. Gson returns null for null input, so the map check
            // below ends the callback early.
            if (body != null) {
                json = body.string();
            }

            try {
                Gson gson = new Gson();
                // Parses into a raw HashMap. JSON that is not an object, or a country or ip value
                // that is not a string, throws and is swallowed by the catch below.
                HashMap<String, String> map = gson.fromJson(json, new HashMap<>().getClass());
                if (map == null) {
                    return;
                }
                String country = map.get("country");
                String ip = map.get("ip");
                if (ip != null) {
                    Prefs.INSTANCE.put("client_ip", ip);
                } else {
                    Prefs.INSTANCE.put("client_ip", "127.0.0.1");
                }
                // Falls back to the device locale when the lookup gives no country.
                if (country != null) {
                    // Lower-casing with Locale.ROOT keeps the comparison independent of the device
                    // locale, so "CN" becomes "cn" and matches.
                    country = country.toLowerCase(Locale.ROOT);
                    if (!"cn".equals(country)) {
                        return;
                    }
                    // Launches ChineseExitApp.exit as a coroutine in GlobalScope, so it is
                    // detached from this callback and from any lifecycle.
                    BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, ChineseExitApp.INSTANCE::exit);
                } else {
                    country = local.toLowerCase(Locale.ROOT);
                    if (!"cn".equals(country)) {
                        return;
                    }
                    BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, ChineseExitApp.INSTANCE::exit);
                }
            } catch (Exception e) {
                // ignore
            }
        }

        /**
         * Network failures are ignored, so client_ip keeps whatever value it had before.
         */
        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {

        }
    }

    /**
     * Builds a new placeholder FullVpn on each call, with empty strings, an empty list and the
     * label Fast Connect.
     */
    public final FullVpn getFastVpn() {
        return new FullVpn("", new ArrayList<>(), "", "", "Fast Connect", "fast", 1.0, false);
    }

    /**
     * Binder death, service connection, disconnect and traffic events are accepted but do nothing
     * here.
     */
    @Override
    public final void onBinderDied() {}

    @Override
    public final void onServiceConnected(@NonNull IShadowsocksService service) {}

    @Override
    public final void stateChanged(BaseService.State state) {
        // Only Connected and Stopped are handled. Other states change nothing and are not
        // reported.
        if (state == BaseService.State.Connected) {
            // currentVpn must be set before a Connected state arrives, because its IP is read here
            // without a null check.
            Prefs.INSTANCE.put("vpn_ip", currentVpn.getIp());
            EventLogger.INSTANCE.logEvent("Full_link2", null);
            connected = true;
            connectedSince = System.currentTimeMillis();
            if (onStatusChange == null) return;
            onStatusChange.invoke(100);
        } else if (state == BaseService.State.Stopped) {
            connected = false;
            connectedSince = 0;
            if (onStatusChange == null) return;
            onStatusChange.invoke(101);
        }
    }

    @Override
    public final void onServiceDisconnected() {}

    @Override
    public final void trafficUpdated(@NonNull TrafficStats stats) {}

    @Override
    public final void trafficPersisted() {}

    public final void sendCloseBroadcast() {
        // setPackage limits the close broadcast to receivers in Core.app's own package.
        Intent closeIntent = new Intent("com.github.shadowsocks.CLOSE");
        closeIntent.setPackage(Core.app.getPackageName());
        Core.app.sendBroadcast(closeIntent);
    }
}
