/*
 * Ad load callback that only writes debug logs: a failure logs the error's numeric code, and a
 * successful load logs a fixed message and ignores the loaded object.
 */
package app.ads;

import adbase.LoadError;

import adload.AdLoadCallback;

import adutil.DebugLog;

public final class AdLoadListener
extends AdLoadCallback {
    @Override
    public final void onAdFailedToLoad(LoadError loadError) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Failed to load ad with error code: ");
        stringBuilder.append(loadError.code);
        DebugLog.info(stringBuilder.toString());
    }

    @Override
    public final void onAdLoaded(Object object) {
        DebugLog.info("Ad is loaded.");
    }
}
