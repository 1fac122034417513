// Stands in for the ad SDK's native-ad report owner (app.ads.ReportType): its reporter, context, ad
// view holder and the last touch and click points on screen.
package app.ads;

import android.content.Context;
import android.graphics.Point;

import adcore.AdViewHolder;

public class ReportType {
    public final ReportSender reporter;
    public final Context context;
    public final AdViewHolder viewHolder;
    public Point touchPoint;
    public Point clickPoint;

    public ReportType(ReportSender reporter, Context context, AdViewHolder viewHolder) {
        this.reporter = reporter;
        this.context = context;
        this.viewHolder = viewHolder;
    }
}
