// Stands in for the ad SDK's forwarding media-source listener (adcore): reaches the sources' event listener.
package adcore;

public class ForwardingListener {
    public final Sources sources;

    public ForwardingListener(PlaybackEventListener eventListener) {
        this.sources = new Sources(eventListener);
    }

    public static final class Sources {
        public final PlaybackEventListener eventListener;

        Sources(PlaybackEventListener eventListener) {
            this.eventListener = eventListener;
        }
    }
}
