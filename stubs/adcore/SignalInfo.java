// Stands in for the ad SDK's signal info (adcore).
package adcore;

public class SignalInfo {
}
