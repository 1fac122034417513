// Stands in for the ad SDK's loaded media's data (adcore).
package adcore;

public class MediaLoadData {
}
