// Stands in for the VPN core's service interface, as the connection's client sees it.
package a4;

import android.os.RemoteException;

public interface a_2 {

    /** Stops the state reports to callback. */
    void B3(c_2.a_2 callback) throws RemoteException;

    /** Releases callback: the service forgets it. */
    void C4(c_2.a_2 callback) throws RemoteException;
}
