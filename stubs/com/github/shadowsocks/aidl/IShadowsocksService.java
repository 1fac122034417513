// Stands in for the VPN core's service interface, as the connection's client sees it.
package com.github.shadowsocks.aidl;

import android.os.RemoteException;

public interface IShadowsocksService {

    /** Stops the state reports to callback. */
    void stopListening(ShadowsocksConnection.Callback callback) throws RemoteException;

    /** Releases callback: the service forgets it. */
    void unregisterCallback(ShadowsocksConnection.Callback callback) throws RemoteException;
}
