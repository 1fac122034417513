// Stands in for the ad SDK's ad request info (adcore): the callback the request's outcome goes to.
package adcore;

import adload.AdLoadCallback;

public class AdRequestInfo {
    public final AdLoadCallback callback;

    public AdRequestInfo(AdLoadCallback callback) {
        this.callback = callback;
    }
}
