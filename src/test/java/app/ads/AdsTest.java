/*
 * Exercises ad and measurement helpers under Robolectric. DispatchTask runs a different job
 * depending on its arguments and trailing code, and the measurement service client answers its
 * BundleReceiver in every case. SignalBuilder collects layout signals from views that have really
 * been laid out, DequeFlushTask drains two queues, and a JSON field extractor is checked. The
 * shared ReportSender records each report as name=value in sent, so assertions read the order of
 * reports from that list. JUnit creates a fresh instance for each test, so sent starts empty.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Pair;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import adbase.LoadError;
import adcore.*;
import adload.AdLoadCallback;
import ipc.BundleReceiver;
import measurement.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    final List<String> sent = new ArrayList<>();
    final ReportSender sender = new ReportSender() {
        @Override public void report(String name, String value, ReportContext context) { sent.add(name + "=" + value); }
    };

    @Test public void dispatchReportsNotifiesAndForwards() {
        // Code 0 hands the name and value to the ReportType's sender, which records click=1.
        new DispatchTask(new ReportType(sender, null, null), "click", "1", new ReportContext(), 0).run();
        assertEquals(List.of("click=1"), sent);

        Object[] loaded = new Object[1];
        AdRequestInfo info = new AdRequestInfo(new AdLoadCallback() {
            @Override public void onAdLoaded(Object ad) { loaded[0] = ad; }
            @Override public void onAdFailedToLoad(LoadError e) { fail(); }
        });
        AdResponse response = new AdResponse();
        // Code 1 passes the AdResponse to the request's callback as the loaded ad; a call to
        // onAdFailedToLoad fails the test.
        new DispatchTask(new AdLoader(), info, response, new LoadResult(null), 1).run();
        assertSame(response, loaded[0]);

        Object[] event = new Object[2];
        EventCollector collector = new EventCollector() {
            @Override public void sendEvent(EventTime time, int code, LoadEventCallback e) { event[0] = time; event[1] = code; }
        };
        MediaPeriodId period = new MediaPeriodId();
        // Code 2 forwards a load event: the pair supplies window index 3 and the period, which
        // reach the collector inside an EventTime with event code 1000.
        new DispatchTask(new ForwardingListener(collector), Pair.create(3, period), new LoadEventInfo(), new MediaLoadData(), 2).run();
        assertEquals(1000, event[1]);
        assertEquals(3, ((EventTime) event[0]).windowIndex);
        assertSame(period, ((EventTime) event[0]).mediaPeriodId);
    }

    @Test public void bundleAlwaysReachesReceiver() {
        List<byte[]> got = new ArrayList<>();
        BundleReceiver receiver = data -> got.add(data.getByteArray("r"));
        EventParcel event = new EventParcel("open", new Bundle());
        Host host = new Host();
        // The three service states are a working MeasurementService, none at all, and one that
        // throws RemoteException; the receiver must be called in each case.
        new DispatchTask(new ServiceClient(host, new MeasurementService()), event, "app", receiver).run();
        new DispatchTask(new ServiceClient(host, null), event, "app", receiver).run();
        new DispatchTask(new ServiceClient(host, new MeasurementService() {
            @Override public byte[] bundleEvent(EventParcel e, String appId) throws RemoteException { throw new RemoteException("down"); }
        }), event, "app", receiver).run();
        assertEquals(3, got.size());
        // Only the working service yields bytes. The missing and failing services both give null,
        // and each is logged under Measurement: first the discard message, then the exception
        // text.
        assertTrue(got.get(0).length > 0);
        assertNull(got.get(1));
        assertNull(got.get(2));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Measurement");
        assertEquals(2, logs.size());
        assertTrue(logs.get(0).msg.startsWith("Discarding data"));
        assertTrue(logs.get(1).msg.endsWith("down"));
    }

    @Test public void signalsFromLaidOutViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout ad = new FrameLayout(activity);
        TextView headline = new TextView(activity);
        // The headline is 100 × 50 and sits 10 px from the left of the ad, so its x must be the
        // ad's x plus 10.
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(100, 50);
        at.leftMargin = 10;
        ad.addView(headline, at);
        ScrollView scroll = new ScrollView(activity);
        // A height of -2 is WRAP_CONTENT, so the ad takes the headline's height of 50 and the
        // given width of 200.
        scroll.addView(ad, new FrameLayout.LayoutParams(200, -2));
        activity.setContentView(scroll);
        // The keyguard is locked and the main looper idled before signals are built, so the views
        // have their laid-out sizes and keyguard_locked reads true.
        shadowOf(activity.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        shadowOf(Looper.getMainLooper()).idle();
        ReportType owner = new ReportType(sender, activity, new AdViewHolder(ad, Map.of("headline", headline)));
        // The click point appears only for the custom-rendered click-signal function; getSignals
        // leaves click_signal out.
        owner.clickPoint = new Point(30, 40);
        JsEngine[] slot = new JsEngine[1];
        // buildSignals stores the engine it is given in slot and returns a future whose JSON names
        // the function that was called.
        JSONObject result = new SignalBuilder(owner, slot, "getSignals").buildSignals(new JsEngine()).get();
        assertNotNull(slot[0]);
        assertEquals("getSignals", result.getString("function"));
        JSONObject s = result.getJSONObject("signals"), adView = s.getJSONObject("ad_view_signal");
        JSONObject asset = s.getJSONObject("asset_view_signal").getJSONObject("headline");
        assertEquals(200, adView.getInt("width"));
        assertEquals(50, adView.getInt("height"));
        assertEquals(adView.getInt("x") + 10, asset.getInt("x"));
        assertTrue(asset.getBoolean("visible") && asset.getBoolean("in_ad_view"));
        assertTrue(s.getJSONObject("scroll_view_signal").getBoolean("in_scroll_view"));
        assertTrue(s.getJSONObject("lock_screen_signal").getBoolean("keyguard_locked"));
        assertFalse(s.has("click_signal"));
        s = new SignalBuilder(owner, slot, "google.afma.nativeAds.getPublisherCustomRenderedClickSignals")
                .buildSignals(new JsEngine()).get().getJSONObject("signals");
        assertEquals(30, s.getJSONObject("click_signal").getInt("x"));
    }

    @Test public void dequeFlushSendsToThenOf() {
        // Entries of the first deque are sent under the name to and those of the second under of,
        // first deque first, each in queue order.
        new DequeFlushTask(sender, new ReportContext(), new ArrayDeque<>(List.of("a", "b")), new ArrayDeque<>(List.of("c"))).run();
        assertEquals(List.of("to=a", "to=b", "of=c"), sent);
    }

    @Test public void nasFieldExtracted() throws Exception {
        // Only the nas field is returned; the as field is ignored.
        assertEquals("n1", NasFieldExtractor.INSTANCE.apply(new JSONObject("{\"nas\":\"n1\",\"as\":\"x\"}")));
    }
}
