// Stands in for the ad SDK's load callback (adload): told when an ad loads or fails to load.
package adload;

import adbase.LoadError;

public abstract class AdLoadCallback {
    public abstract void onAdLoaded(Object object);

    public abstract void onAdFailedToLoad(LoadError loadError);
}
