// Stands in for the measurement service client (measurement): the bound service (null when not bound),
// its host, and the time of the last service call.
package measurement;

import android.os.SystemClock;

public class ServiceClient {
    public final Host host;
    public MeasurementService service;
    public long lastCallMs;

    public ServiceClient(Host host, MeasurementService service) {
        this.host = host;
        this.service = service;
    }

    public void afterServiceCall() {
        lastCallMs = SystemClock.elapsedRealtime();
    }
}
