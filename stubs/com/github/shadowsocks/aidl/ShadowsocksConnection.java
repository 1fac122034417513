// Stands in for the VPN core's service connection: binds the stand-in TunnelService and relays its state reports to the callback.
package com.github.shadowsocks.aidl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.github.shadowsocks.TunnelService;
import com.github.shadowsocks.bg.BaseService;

public final class ShadowsocksConnection implements ServiceConnection, IBinder.DeathRecipient {

    /** The client's side of the connection. */
    public interface Callback {
        default void onBinderDied() {
        }

        default void onServiceConnected(IShadowsocksService service) {
        }

        /**
         * Only the state is passed; the core's callback also gets the profile name and a message.
         */
        void stateChanged(BaseService.State state);

        default void onServiceDisconnected() {
        }

        default void trafficUpdated(TrafficStats stats) {
        }

        default void trafficPersisted() {
        }
    }

    /** Linked to the binder's death. */
    public boolean deathLinked;
    public boolean bound;
    /** serviceCallback gets the service's state reports. */
    public boolean listening;
    /** The client's callback. */
    public Callback callback;
    /** Registered with the service; hands each state on to callback. */
    public final Callback serviceCallback = state -> {
        Callback callback = this.callback;
        if (callback != null) {
            callback.stateChanged(state);
        }
    };
    public IBinder binder;
    public IShadowsocksService service;

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        bound = context.bindService(new Intent(context, TunnelService.class), this, Context.BIND_AUTO_CREATE);
    }

    /** Undoes connect in the same steps as VpnController.stopVpn, without stopping the service. */
    public void disconnect(Context context) {
        if (listening && service != null) {
            try {
                service.stopListening(serviceCallback);
            } catch (RemoteException e) {
                // ignore
            }
        }
        listening = false;
        if (bound) {
            context.unbindService(this);
        }
        bound = false;
        if (deathLinked && binder != null) {
            binder.unlinkToDeath(this, 0);
        }
        deathLinked = false;
        binder = null;
        if (service != null) {
            try {
                service.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
                // ignore
            }
        }
        service = null;
        callback = null;
    }

    /** The service runs in this process; a host that hands no binder (Robolectric) gets the same one. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        TunnelService.Stub service = binder instanceof TunnelService.Stub ? (TunnelService.Stub) binder : TunnelService.BINDER;
        this.binder = service;
        this.service = service;
        try {
            this.binder.linkToDeath(this, 0);
            deathLinked = true;
        } catch (RemoteException e) {
            deathLinked = false;
        }
        service.register(serviceCallback);
        listening = true;
        if (callback != null) {
            callback.onServiceConnected(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        listening = false;
        service = null;
        if (callback != null) {
            callback.onServiceDisconnected();
        }
    }

    @Override
    public void binderDied() {
        deathLinked = false;
        listening = false;
        binder = null;
        service = null;
        if (callback != null) {
            callback.onBinderDied();
        }
    }
}
