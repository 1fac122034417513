// Stands in for the ad SDK's report sender (app.ads.ReportSender, the ad service side): plain, each
// report is a logcat line.
package app.ads;

import android.util.Log;

import adcore.ReportContext;

import java.util.ArrayDeque;

public class ReportSender {
    public void report(String name, String value, ReportContext context) {
        Log.i("AdReport", name + "=" + value);
    }

    public void sendQueued(ReportContext context, ArrayDeque items, String label) {
        while (!items.isEmpty()) {
            report(label, String.valueOf(items.poll()), context);
        }
    }
}
