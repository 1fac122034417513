// Stands in for the ad SDK's report context (adcore).
package adcore;

public class ReportContext {
}
