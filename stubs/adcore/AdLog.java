// Stands in for the ad SDK's log gate (adcore): asks logcat whether the level is logged.
package adcore;

import android.util.Log;

public final class AdLog {
    public static boolean isLoggable(int level) {
        return Log.isLoggable("Ads", level);
    }
}
