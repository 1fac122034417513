// Stands in for the ad SDK's media period id (adcore).
package adcore;

public class MediaPeriodId {
}
