// Stands in for the VPN core's service connection: binds the stand-in TunnelService and relays its state reports to the callback.
package a4;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import b4.h_2;

import com.github.shadowsocks.TunnelService;

public final class c_2 implements ServiceConnection, IBinder.DeathRecipient {

    /** The client's side: a binder died, b service connected, c state changed, d service lost, e traffic, f traffic stored. */
    public interface a_2 {
        default void a() {
        }

        default void b(a4.a_2 service) {
        }

        void c(h_2 state);

        default void d() {
        }

        default void e(e_2 stats) {
        }

        default void f() {
        }
    }

    /** Linked to the binder's death. */
    public boolean a;
    /** Bound to the service. */
    public boolean b;
    /** e_4 gets the service's state reports. */
    public boolean c;
    /** The client's callback. */
    public a_2 d;
    /** Registered with the service; hands each state on to d. */
    public final a_2 e_4 = state -> {
        a_2 callback = d;
        if (callback != null) {
            callback.c(state);
        }
    };
    public IBinder f;
    public a4.a_2 g;

    public void connect(Context context, a_2 callback) {
        d = callback;
        b = context.bindService(new Intent(context, TunnelService.class), this, Context.BIND_AUTO_CREATE);
    }

    /** Undoes connect in the same steps as VpnController.stopVpn, without stopping the service. */
    public void disconnect(Context context) {
        if (c && g != null) {
            try {
                g.B3(e_4);
            } catch (RemoteException e) {
                // ignore
            }
        }
        c = false;
        if (b) {
            context.unbindService(this);
        }
        b = false;
        if (a && f != null) {
            f.unlinkToDeath(this, 0);
        }
        a = false;
        f = null;
        if (g != null) {
            try {
                g.C4(e_4);
            } catch (RemoteException e) {
                // ignore
            }
        }
        g = null;
        d = null;
    }

    /** The service runs in this process; a host that hands no binder (Robolectric) gets the same one. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        TunnelService.Stub service = binder instanceof TunnelService.Stub ? (TunnelService.Stub) binder : TunnelService.BINDER;
        f = service;
        g = service;
        try {
            f.linkToDeath(this, 0);
            a = true;
        } catch (RemoteException e) {
            a = false;
        }
        service.register(e_4);
        c = true;
        if (d != null) {
            d.b(service);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        c = false;
        g = null;
        if (d != null) {
            d.d();
        }
    }

    @Override
    public void binderDied() {
        a = false;
        c = false;
        f = null;
        g = null;
        if (d != null) {
            d.a();
        }
    }
}
