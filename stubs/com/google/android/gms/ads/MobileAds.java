// Stands in for the Google Mobile Ads SDK's MobileAds: the placeholder ads need no setup.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    /** Nothing to start: the stand-in serves its placeholder ads from this process. */
    public static void initialize(Context context) {
    }
}
