// Stands in for the ad SDK's playback event listener (adcore).
package adcore;

public interface PlaybackEventListener {
}
