// Stands in for the ad SDK's media load-event details (adcore).
package adcore;

public class LoadEventInfo {
}
