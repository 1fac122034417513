// Stands in for the ad SDK's playback-analytics collector (adcore): plain, each event is a logcat line.
package adcore;

import android.os.SystemClock;
import android.util.Log;

public class EventCollector implements PlaybackEventListener {
    public EventTime createEventTime(int windowIndex, MediaPeriodId mediaPeriodId) {
        return new EventTime(SystemClock.elapsedRealtime(), windowIndex, mediaPeriodId);
    }

    public void sendEvent(EventTime eventTime, int code, LoadEventCallback event) {
        Log.d("EventCollector", "event " + code + " at " + eventTime.realtimeMs + " in window " + eventTime.windowIndex);
    }
}
