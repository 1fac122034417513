// Stands in for the Google Mobile Ads SDK's MediaView: shows a native ad's main image.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MediaContent;

public final class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaContent(MediaContent content) {
        // Only sets the main image as background; the SDK's MediaView also plays video.
        setBackground(content == null ? null : content.getMainImage());
    }
}
