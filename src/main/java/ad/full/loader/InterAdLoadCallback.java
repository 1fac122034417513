/*
 * Turns the outcome of an interstitial load into the result of a suspended coroutine. Success
 * resumes it with the loaded ad and the load time, and failure resumes it with an empty result.
 */
package ad.full.loader;

import com.aa.bb.full.bean.FullAd;
import com.aa.bb.full.bean.FullAdData;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import kotlinx.coroutines.CancellableContinuation;

/**
 * 加载插屏广告
 */
public final class InterAdLoadCallback extends InterstitialAdLoadCallback {

    /**
     * 加载到广告
     */
    public final CancellableContinuation<FullAdData> callback;

    public final FullAd ad;

    /**
     * 加载到广告
     */
    public InterAdLoadCallback(
            CancellableContinuation<? super FullAdData> callback,
            FullAd ad
    ) {
        super();
        this.callback = (CancellableContinuation<FullAdData>) callback;
        this.ad = ad;
    }

    /**
     * 加载失败
     *
     * @param error 失败原因
     */
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        // A failure still resumes instead of throwing, so the waiting code gets FullAdData with no
        // ad, time 0 and a false flag; the LoadAdError is dropped.
        callback.resume(new FullAdData(ad, null, 0L, false), IgnoreLoadError.INSTANCE);
    }

    /**
     * 加载成功
     *
     * @param ad 插屏广告
     */
    @Override
    public void onAdLoaded(InterstitialAd ad) {
        // this.ad is the configured FullAd and the parameter is the loaded ad; the load time is
        // stamped here in epoch milliseconds.
        callback.resume(new FullAdData(this.ad, ad, System.currentTimeMillis(), true), IgnoreErrorConsumer.INSTANCE);
    }

}
