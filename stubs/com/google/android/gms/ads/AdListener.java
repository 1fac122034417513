// Stands in for the Google Mobile Ads SDK's AdListener: events of an ad loaded by AdLoader.
package com.google.android.gms.ads;

/**
 * Has no onAdLoaded or onAdOpened, unlike the SDK's AdListener.
 */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }
}
