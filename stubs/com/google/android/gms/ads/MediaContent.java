// Stands in for the Google Mobile Ads SDK's MediaContent: a native ad's main image.
package com.google.android.gms.ads;

import android.graphics.drawable.Drawable;

/**
 * Only the main image; the SDK's MediaContent also describes video and aspect ratio.
 */
public final class MediaContent {

    private final Drawable mainImage;

    public MediaContent(Drawable mainImage) {
        this.mainImage = mainImage;
    }

    public Drawable getMainImage() {
        return mainImage;
    }
}
