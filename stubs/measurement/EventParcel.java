// Stands in for the measurement service's event parcel (measurement): an event name and its parameters.
package measurement;

import android.os.Bundle;

public class EventParcel {
    public final String name;
    public final Bundle params;

    public EventParcel(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }
}
