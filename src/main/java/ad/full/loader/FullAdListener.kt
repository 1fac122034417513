/*
 * Connects an ad SDK listener to a suspended load. A failed load resumes the waiting coroutine,
 * and clicks and closes are passed on to the FullAdPosition.
 */
package ad.full.loader

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.aa.bb.full.bean.FullAd
import com.aa.bb.full.bean.FullAdData
import com.aa.bb.full.bean.FullAdPosition
import kotlinx.coroutines.CancellableContinuation

class FullAdListener(
    private val continuation: CancellableContinuation<FullAdData>,
    private val ad: FullAd,
    private val position: FullAdPosition
) : AdListener() {

    override fun onAdClicked() {
        position.addAdClick()
    }

    override fun onAdClosed() {
        position.adClose()
    }

    override fun onAdFailedToLoad(result: LoadAdError) {
        // A null ad with success false makes requestAds log the failure and try the next ad.
        continuation.resume(FullAdData(ad, null, 0L, false)) {}
    }

    override fun onAdImpression() {}
}
