// Stands in for the ad SDK's ad loader (adcore): holds its load notifier.
package adcore;

public class AdLoader {
    public final LoadNotifier notifier = new LoadNotifier();
}
