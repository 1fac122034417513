// Stands in for the ad SDK's load-event callback (adcore): one load event with its time, details and data.
package adcore;

public class LoadEventCallback {
    public final EventTime eventTime;
    public final LoadEventInfo info;
    public final MediaLoadData data;

    public LoadEventCallback(EventTime eventTime, LoadEventInfo info, MediaLoadData data) {
        this.eventTime = eventTime;
        this.info = info;
        this.data = data;
    }
}
