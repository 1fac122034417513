// Stands in for the Google Mobile Ads SDK's NativeAdView: holds a native ad's asset views, counts its impression and the clicks on enabled assets.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public final class NativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View iconView;
    private View callToActionView;
    private MediaView mediaView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    /** The stand-in's ad holds nothing to release. */
    public void destroy() {
    }

    /** Taps on the enabled asset views are the ad's clicks; the impression follows on the main thread. */
    public void setNativeAd(NativeAd ad) {
        for (View view : new View[]{headlineView, bodyView, iconView, callToActionView, mediaView}) {
            if (view != null) {
                view.setOnClickListener(v -> {
                    if (v.isEnabled()) {
                        ad.recordClick();
                    }
                });
            }
        }
        new Handler(Looper.getMainLooper()).post(ad::recordImpression);
    }
}
