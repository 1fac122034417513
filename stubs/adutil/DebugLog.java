// Stands in for the ad SDK's debug logger (adutil): info lines go to logcat under "Ads".
package adutil;

import android.util.Log;

public final class DebugLog {
    public static void info(String message) {
        Log.i("Ads", message);
    }
}
