// Stands in for the measurement service's binder interface (measurement): plain, it bundles an event
// into the bytes of a parcel.
package measurement;

import android.os.Parcel;
import android.os.RemoteException;

public class MeasurementService {
    public byte[] bundleEvent(EventParcel event, String appId) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeString(appId);
            parcel.writeString(event.name);
            parcel.writeBundle(event.params);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
