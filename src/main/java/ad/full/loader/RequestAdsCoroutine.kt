/*
 * Loads ads for a position one at a time in list order and appends the first successful result to
 * the caller's list. Each load suspends until a listener resumes its continuation. The
 * interstitial path launches its work on the main dispatcher, and the native path builds an
 * AdLoader request. Before loading, each ad gets the VPN or client IP.
 */
package ad.full.loader

import com.aa.bb.full.app.FullApplication
import com.aa.bb.full.bean.FullAd
import com.aa.bb.full.bean.FullAdData
import com.aa.bb.full.bean.FullAdPosition
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import network.NetworkState
import storage.Prefs

// Log sink; messages are discarded.
private fun log(info: String) {}

suspend fun requestAds(position: FullAdPosition, ads: ArrayList<FullAd>, result: ArrayList<FullAdData>) {
    log("${position.name} 开始加载广告")
    // The loop is sequential, so it adds at most one FullAdData per call; if every ad fails,
    // result stays unchanged.
    for (index in 0 until ads.size) {
        val ad = ads[index]
        ad.loadingIp = loadingIp
        log("${position.name} 当前加载广告的是 $ad")

        // Types other than "inter" and "native" give null and are skipped without a failure log.
        val loadResult = when (ad.type) {
            "inter" -> loadInterAd(ad = ad)
            "native" -> loadNativeAd(ad = ad, position = position)
            else -> null
        }

        if (loadResult != null) {
            // Both checks are needed because a failed load returns a non-null result whose ad is
            // null.
            if (loadResult.success && loadResult.ad != null) {
                log("${position.name} $ad 加载广告成功，快去使用吧")

                result.add(loadResult)
                // Stopping here leaves the remaining ads in the list unrequested.
                break
            } else {
                log("${position.name} $ad 加载失败，检查广告是否正确吧")
            }
        }
    }
    log("${position.name} 本轮加载结束")
}

suspend fun loadInterAd(ad: FullAd): FullAdData {
    return suspendCancellableCoroutine { continuation ->
        GlobalScope.launch(Dispatchers.Main, block = InterAdLoadContinuation(ad, continuation, null) as suspend CoroutineScope.() -> Unit)

    }
}

/**
 * The native-ad listener and FullAdListener share one continuation; FullAdListener resumes it on a
 * load failure.
 */
suspend fun loadNativeAd(ad: FullAd, position: FullAdPosition): FullAdData {
    return suspendCancellableCoroutine { continuation ->
        val context = FullApplication.mContext
        AdLoader.Builder(context, ad.id)
            .forNativeAd(NativeAdLoadListener(continuation, ad))
            .withAdListener(FullAdListener(continuation, ad, position))
            .build()
            .loadAd(AdRequest.Builder().build())
    }
}

/**
 * Uses the stored VPN IP while NetworkState.usingVpn is set, otherwise the client IP; a missing
 * key falls back to 127.0.0.1.
 */
val loadingIp: String
    get() {
        return if (NetworkState.usingVpn) {
            if (Prefs.contains("vpn_ip")) Prefs.getPreferences().getString("vpn_ip", "127.0.0.1") as String else "127.0.0.1"
        } else {
            if (Prefs.contains("client_ip")) Prefs.getPreferences().getString("client_ip", "127.0.0.1") as String else "127.0.0.1"
        }
    }
