package ad.full.loader

import ads.AdEventListener
import ads.LoadError
import com.aa.bb.full.bean.FullAd
import com.aa.bb.full.bean.FullAdData
import com.aa.bb.full.bean.FullAdPosition
import kotlinx.coroutines.CancellableContinuation

class FullAdListener(
    private val continuation: CancellableContinuation<FullAdData>,
    private val ad: FullAd,
    private val position: FullAdPosition
) : AdEventListener() {

    override fun onAdClick() {
        position.addAdClick()
    }

    override fun onAdClosed() {
        position.adClose()
    }

    /**
     * Resumes with no native object, zero and false; requestAds counts this as a failure, so only
     * a result with success and an ad ends the loop.
     */
    override fun onAdLoaded(result: LoadError) {
        continuation.resume(FullAdData(ad, null, 0L, false)) {}
    }

    override fun onAdExposure() {}
}
