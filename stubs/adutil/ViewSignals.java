// Stands in for the ad SDK's view-signal helpers (adutil): every signal is measured from the real views.
package adutil;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class ViewSignals {
    /** Positions are in dp, on screen or, when origin is given, relative to it. */
    static int[] origin(View origin) {
        int[] base = new int[2];
        if (origin != null) origin.getLocationOnScreen(base);
        return base;
    }

    static JSONObject frame(Context context, View view, View origin) throws JSONException {
        float d = context.getResources().getDisplayMetrics().density;
        int[] at = new int[2], base = origin(origin);
        view.getLocationOnScreen(at);
        return new JSONObject().put("x", (at[0] - base[0]) / d).put("y", (at[1] - base[1]) / d)
                .put("width", view.getWidth() / d).put("height", view.getHeight() / d)
                .put("visible", view.isShown() && view.getGlobalVisibleRect(new Rect()));
    }

    public static JSONObject assetViewSignal(Context context, Map<String, View> assets, Map<String, View> clickable,
                                             View adView, View origin) throws JSONException {
        JSONObject signal = new JSONObject();
        for (Map.Entry<String, View> asset : assets.entrySet()) {
            boolean inAd = false;
            for (Object p = asset.getValue(); p instanceof View && !inAd; p = ((View) p).getParent()) inAd = p == adView;
            signal.put(asset.getKey(), frame(context, asset.getValue(), origin)
                    .put("clickable", clickable.containsKey(asset.getKey())).put("in_ad_view", inAd));
        }
        return signal;
    }

    public static JSONObject adViewSignal(Context context, View adView) throws JSONException {
        return frame(context, adView, null);
    }

    public static JSONObject scrollViewSignal(View view) throws JSONException {
        for (ViewParent p = view.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof ScrollView || p instanceof HorizontalScrollView) {
                View scroll = (View) p;
                return new JSONObject().put("in_scroll_view", true)
                        .put("scroll_x", scroll.getScrollX()).put("scroll_y", scroll.getScrollY());
            }
        }
        return new JSONObject().put("in_scroll_view", false);
    }

    public static JSONObject lockScreenSignal(Context context, View view) throws JSONException {
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return new JSONObject().put("keyguard_locked", keyguard != null && keyguard.isKeyguardLocked())
                .put("window_focused", view.hasWindowFocus());
    }

    /** Touch and click points are screen points; positions come out relative to origin when given. */
    public static JSONObject clickSignal(View origin, Context context, Point touch, Point click) throws JSONException {
        float d = context.getResources().getDisplayMetrics().density;
        int[] base = origin(origin);
        JSONObject signal = new JSONObject();
        if (click != null) signal.put("x", (click.x - base[0]) / d).put("y", (click.y - base[1]) / d);
        if (touch != null) signal.put("touch_x", (touch.x - base[0]) / d).put("touch_y", (touch.y - base[1]) / d);
        return signal;
    }
}
