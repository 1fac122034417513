// Stands in for the ad SDK's playback-analytics event time (adcore): when, in which window and media period.
package adcore;

public class EventTime {
    public final long realtimeMs;
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;

    public EventTime(long realtimeMs, int windowIndex, MediaPeriodId mediaPeriodId) {
        this.realtimeMs = realtimeMs;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }
}
