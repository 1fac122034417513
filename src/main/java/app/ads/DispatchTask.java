/*
 * Runnable whose int type picks one of four jobs over four untyped slots: 0 hands a name, value
 * and context to a ReportType's reporter, 1 reports a finished ad load, 2 turns a media load into
 * a playback event, and any other value bundles a measurement event through a service. The first
 * constructor takes the type directly; the second fixes type 3. Each branch casts the slots to the
 * types it expects, so a type that does not match its payload fails with ClassCastException at run
 * time.
 */
package app.ads;

import android.os.RemoteException;
import android.util.Pair;

import adcore.AdLoader;
import adcore.AdRequestInfo;
import adcore.AdResponse;
import adcore.EventCollector;
import adcore.EventTime;
import adcore.ForwardingListener;
import adcore.LoadEventCallback;
import adcore.LoadEventInfo;
import adcore.LoadNotifier;
import adcore.LoadResult;
import adcore.MediaLoadData;
import adcore.MediaPeriodId;
import adcore.PlaybackEventListener;
import adcore.ReportContext;

import ipc.BundleReceiver;

import measurement.EventParcel;
import measurement.MeasurementService;
import measurement.ServiceClient;

public final class DispatchTask implements Runnable {
    /**
     * Chooses the branch in run, and so decides what each of the four slots must hold.
     */
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DispatchTask(Object object, Object object2, Object object3, Object object4, int n) {
        this.type = n;
        this.first = object;
        this.second = object2;
        this.third = object3;
        this.fourth = object4;
    }

    @Override
    public final void run() {
        int n = this.type;
        // Type 0 passes none of these checks and reaches the reporting code at the end of the
        // method.
        if (n != 0) {
            if (n == 1) {
                AdLoader adLoader = (AdLoader) first;
                AdRequestInfo requestInfo = (AdRequestInfo) second;
                AdResponse response = (AdResponse) third;
                LoadResult result = (LoadResult) fourth;
                LoadNotifier notifier = adLoader.notifier;
                // Passes the request, response and result to the static notifyLoaded.
                LoadNotifier.notifyLoaded(requestInfo, response, result);
                return;
            }
            if (n != 2) {
                // Bundles the event through the measurement service and always hands the result to the receiver
                byte[] bundle = null;
                // bundle stays null when there is no service or the remote call throws
                // RemoteException, and the finally block still hands that null to the receiver.
                try {
                    ServiceClient client = (ServiceClient) this.fourth;
                    MeasurementService service = client.service;
                    if (service == null) {
                        client.host.logger().error.log("Discarding data. Failed to send event to service to bundle");
                    } else {
                        bundle = service.bundleEvent((EventParcel) this.first, (String) this.second);
                        ((ServiceClient) this.fourth).afterServiceCall();
                    }
                } catch (RemoteException e) {
                    ((ServiceClient) this.fourth).host.logger().error.logValue("Failed to send event to the service to bundle", e);
                } finally {
                    ((ServiceClient) this.fourth).host.utils().sendBytes((BundleReceiver) this.third, bundle);
                }
                return;
            }
            ForwardingListener forwardingListener = (ForwardingListener) first;
            Pair pair = (Pair) this.second;
            LoadEventInfo loadEventInfo = (LoadEventInfo) third;
            MediaLoadData mediaLoadData = (MediaLoadData) this.fourth;
            PlaybackEventListener listener = forwardingListener.sources.eventListener;
            // The pair holds the window index first and the media period id second, and both are
            // used to build the event time.
            int windowIndex = (Integer) pair.first;
            MediaPeriodId mediaPeriodId = (MediaPeriodId) pair.second;
            EventCollector collector = (EventCollector) listener;
            EventTime eventTime = collector.createEventTime(windowIndex, mediaPeriodId);
            // The same event time object goes to sendEvent and into the callback.
            collector.sendEvent(eventTime, 1000, new LoadEventCallback(eventTime, loadEventInfo, mediaLoadData));
            return;
        }
        ReportType owner = (ReportType) first;
        String name = (String) second;
        String value = (String) third;
        ReportContext context = (ReportContext) this.fourth;
        owner.reporter.report(name, value, context);
    }

    /**
     * Sets type 3, which reaches the bundling branch, with the event in the first slot, the app id
     * in the second, the receiver in the third and the client in the fourth.
     */
    public DispatchTask(ServiceClient client, EventParcel event, String appId, BundleReceiver receiver) {
        this.type = 3;
        this.fourth = client;
        this.first = event;
        this.second = appId;
        this.third = receiver;
    }
}
