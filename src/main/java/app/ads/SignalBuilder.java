/*
 * Async step that receives a JsEngine and stores it for the caller. It then gathers view signals
 * from the owning ReportType's context and view holder into one JSON object and invokes the
 * engine's named function with that object. A click signal is added only for one specific function
 * name.
 */
package app.ads;

import android.content.Context;

import adcore.AdViewHolder;
import adcore.AsyncTransform;
import adcore.JsEngine;
import adcore.ResultFuture;

import adutil.ViewSignals;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class SignalBuilder
implements AsyncTransform {
    public final ReportType owner;
    /**
     * One-element holder shared with the creator, and buildSignals writes the received engine into
     * index 0.
     */
    public final JsEngine[] results;
    public final String signalName;

    public SignalBuilder(ReportType reportType, JsEngine[] engines, String string) {
        this.owner = reportType;
        this.results = engines;
        this.signalName = string;
    }

    @Override
    public final ResultFuture buildSignals(Object object) throws JSONException {
        ReportType owner = this.owner;
        JsEngine[] results = this.results;
        String signalName = this.signalName;
        JsEngine engine = (JsEngine)object;
        // If the owner is null, this throws NullPointerException before the engine is stored.
        Objects.requireNonNull(owner);
        results[0] = engine;
        Context context = owner.context;
        AdViewHolder viewHolder = owner.viewHolder;
        Map assetViews = viewHolder.assetViews;
        JSONObject assetViewSignal = ViewSignals.assetViewSignal(context, assetViews, assetViews, viewHolder.view, null);
        JSONObject adViewSignal = ViewSignals.adViewSignal(owner.context, owner.viewHolder.view);
        JSONObject scrollViewSignal = ViewSignals.scrollViewSignal(owner.viewHolder.view);
        JSONObject lockScreenSignal = ViewSignals.lockScreenSignal(owner.context, owner.viewHolder.view);
        JSONObject signals = new JSONObject();
        signals.put("asset_view_signal", assetViewSignal);
        signals.put("ad_view_signal", adViewSignal);
        signals.put("scroll_view_signal", scrollViewSignal);
        signals.put("lock_screen_signal", lockScreenSignal);
        // The click signal, built from the owner's touch and click points, is added only for the
        // custom-rendered click signals call.
        if ("google.afma.nativeAds.getPublisherCustomRenderedClickSignals".equals(signalName)) {
            signals.put("click_signal", ViewSignals.clickSignal(null, owner.context, owner.touchPoint, owner.clickPoint));
        }
        // A JSONException from any put is thrown to the caller and no future is returned.
        return engine.invoke(signalName, signals);
    }
}
