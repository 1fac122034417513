// Stands in for the ad SDK's IPC result receiver (ipc): takes a bundle across the binder.
package ipc;

import android.os.Bundle;
import android.os.RemoteException;

public interface BundleReceiver {
    void send(Bundle data) throws RemoteException;
}
