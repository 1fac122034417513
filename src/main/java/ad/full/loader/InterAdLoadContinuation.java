/*
 * A suspend block that starts an interstitial load for one FullAd and gives the continuation to
 * InterAdLoadCallback. invoke builds a fresh copy through create and runs invokeSuspend on it.
 * invokeSuspend starts the load and returns Unit at once. The FullAdData arrives later when the
 * callback resumes the continuation, not through this return value.
 */
package ad.full.loader;

import com.aa.bb.full.app.FullApplication;
import com.aa.bb.full.bean.FullAd;
import com.aa.bb.full.bean.FullAdData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CancellableContinuation;

/**
 * 加载插屏
 */
@DebugMetadata(c = "com.aa.bb.full.ad.FullAdLoadManger$loadInterAd$2$1", f = "FullAdLoadManger.kt", l = {}, m = "invokeSuspend")
public final class InterAdLoadContinuation extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * 广告信息
     */
    public final FullAd ad;

    // This is the continuation the caller suspends on; it is handed unchanged to
    // InterAdLoadCallback.
    public final CancellableContinuation<FullAdData> callback;

    /**
     * 加载插屏
     */
    public InterAdLoadContinuation(
            FullAd ad,
            CancellableContinuation<? super FullAdData> callback,
            Continuation<? super InterAdLoadContinuation> continuation
    ) {
        // An arity of 2 matches invoke's scope and continuation parameters.
        super(2, (Continuation) continuation);
        this.ad = ad;
        this.callback = (CancellableContinuation<FullAdData>) callback;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return ((InterAdLoadContinuation) (Object) create(scope, (Continuation<?>) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    // Copies ad and callback into a new instance bound to the given continuation, so each run has
    // its own state.
    @Override
    public Continuation<Unit> create(Object obj, Continuation<?> continuation) {
        return (Continuation<Unit>) (Continuation) new InterAdLoadContinuation(ad, callback, (Continuation) continuation);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        // If the block was resumed with a failure, this rethrows it before any load starts.
        ResultKt.throwOnFailure(obj);

        // The load uses the application-wide context held in a static field and a default
        // AdRequest with no extras.
        FullApplication context = FullApplication.mContext;
        String adId = ad.getId();
        AdRequest request = new AdRequest.Builder().build();

        // 加载广告
        InterstitialAd.load(context, adId, request, new InterAdLoadCallback(callback, ad));

        return Unit.INSTANCE;
    }

}
