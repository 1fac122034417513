/*
 * Resumes a suspended native-ad load with FullAdData holding the configured FullAd, the loaded
 * NativeAd, the load time and a true success flag; a cancellation that comes after the resume is
 * ignored.
 */
package ad.full.loader;

import com.aa.bb.full.bean.FullAd;
import com.aa.bb.full.bean.FullAdData;
import com.google.android.gms.ads.nativead.NativeAd;

import kotlinx.coroutines.CancellableContinuation;

/**
 * 原生广告加载回调。
 */
public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {

    /**
     * 广告加载回调
     */
    public final CancellableContinuation<FullAdData> callback;

    public final FullAd ad;

    /**
     * 原生广告加载回调。
     */
    public NativeAdLoadListener(
            CancellableContinuation<? super FullAdData> callback,
            FullAd ad
    ) {
        this.callback = (CancellableContinuation<FullAdData>) callback;
        this.ad = ad;
    }

    /**
     * 广告加载回调
     *
     * @param ad 广告信息
     */
    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        // Only the success path exists here; this.ad is the configured FullAd, and the NativeAd
        // parameter shadows it.
        callback.resume(new FullAdData(this.ad, ad, System.currentTimeMillis(), true), IgnoreNativeErrorConsumer.INSTANCE);
    }

}
