// Stands in for the ad SDK's ad view holder (adcore): the ad view and its asset views by name.
package adcore;

import android.view.View;

import java.util.Map;

public class AdViewHolder {
    public final View view;
    public final Map<String, View> assetViews;

    public AdViewHolder(View view, Map<String, View> assetViews) {
        this.view = view;
        this.assetViews = assetViews;
    }
}
