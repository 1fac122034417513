// Stands in for the Google Mobile Ads SDK's OnPaidEventListener: the revenue of an impression.
package com.google.android.gms.ads;

public interface OnPaidEventListener {

    void onPaidEvent(AdValue value);
}
