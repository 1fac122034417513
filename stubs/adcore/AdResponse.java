// Stands in for the ad SDK's ad server response (adcore).
package adcore;

public class AdResponse {
}
