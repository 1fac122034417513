// Stands in for the Google Mobile Ads SDK's ResponseInfo: where an ad came from.
package com.google.android.gms.ads;

public final class ResponseInfo {

    /** Null: the placeholder ads come from this process, through no mediation adapter. */
    public String getMediationAdapterClassName() {
        return null;
    }
}
