// Stands in for the ad SDK's load notifier (adcore): tells a request's callback how its load finished.
package adcore;

public class LoadNotifier {
    public static void notifyLoaded(AdRequestInfo requestInfo, AdResponse response, LoadResult result) {
        if (result.error != null) {
            requestInfo.callback.onAdFailedToLoad(result.error);
        } else {
            requestInfo.callback.onAdLoaded(response);
        }
    }
}
