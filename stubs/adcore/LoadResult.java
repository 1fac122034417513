// Stands in for the ad SDK's load result (adcore): a load error, or null when the ad loaded.
package adcore;

import adbase.LoadError;

public class LoadResult {
    public final LoadError error;

    public LoadResult(LoadError error) {
        this.error = error;
    }
}
