/*
 * Each constant is one ad placement of kind "inter" or "native", with its own request job,
 * last-show time and cache of loaded ads; enum constants are single instances, so this state is
 * shared process-wide. requestAd takes the placement's configured ads from FullAdLimiter.adCache,
 * sorts them by priority and launches requestAds to fill adCache. showAd takes the first cached ad
 * through getCacheAd, which first drops entries older than 50 minutes. It records an IP from Prefs
 * on the ad's unit, then shows an interstitial or inflates a native view into the given slot.
 * FullAdLimiter.canShowAd gates requesting, taking and showing.
 */
package com.aa.bb.full.bean

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import com.fullFast.safevpn.app.R
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import ad.full.loader.AdPriorityComparator
import ad.full.loader.FullAdLimiter
import ad.full.loader.FullAdShowListener
import ad.full.loader.InterAdReporter
import ad.full.loader.NativeAdReporter
import ad.full.loader.requestAds
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import network.NetworkState
import storage.Prefs

enum class FullAdPosition(
    val type: String
) {
    loading("inter"),

    vhomeNative("native"),
    resultNative("native"),

    vconnect("inter");

    /**
     * Running load for this placement; while it is active, requestAd returns it instead of
     * launching another.
     */
    var adJob: Job? = null
    /**
     * Time in wall-clock milliseconds of the last native show, set by addAdShow and used for the
     * 12000 ms cooldown in showAd.
     */
    var lastShowTime = 0L
    /**
     * Loaded ads for this placement, filled by requestAds; getCacheAd hands out index 0 and showAd
     * removes it after use.
     */
    var adCache = ArrayList<FullAdData>()

    /**
     * Returns null until FullAdLimiter.config is set; otherwise it returns the map's own list for
     * this placement, looked up by the constant name such as "vconnect", so the in-place sort in
     * requestAd persists.
     */
    fun getPositionAds(): ArrayList<FullAd>? {
        if (FullAdLimiter.config == null) {
            return null
        }
        return FullAdLimiter.adCache[name]
    }

    /**
     * Prunes expired entries first, but leaves the returned ad in the cache; the caller removes it
     * once shown.
     */
    fun getCacheAd(): FullAdData? {
        if (!FullAdLimiter.canShowAd()) {
            return null
        } else {
            clearCaches()
            if (adCache.isEmpty()) {
                AdLog.log("${name} 暂无缓存广告", "info")
                return null
            } else {
                return adCache[0]
            }
        }
    }

    /**
     * Returns the job to await, or null when nothing was started because the limiter denies,
     * config is missing, or fresh ads are still cached, so one load runs at a time and only on an
     * empty cache.
     */
    fun requestAd(): Job? {
        val currentJob = adJob
        val cacheAds = adCache
        if (FullAdLimiter.canShowAd()) {
            if (currentJob != null && currentJob.isActive) {
                AdLog.log("${name} 上次的请求还未加载完成...", "info")
                return currentJob
            } else {
                // clear time-out ads
                clearCaches()
                // A load starts only once every cached ad is used or expired.
                if (cacheAds.isEmpty()) {
                    // need request
                    val ads = getPositionAds()
                    if (!ads.isNullOrEmpty()) {
                        // The shared list from the map is sorted in place, so every later reader
                        // of adCache sees the priority order too.
                        val sortAds = ads.sortedWith(AdPriorityComparator())
                        ads.clear()
                        ads.addAll(sortAds)
                        // requestAds receives cacheAds, the same list object as adCache, so
                        // results land directly in this placement's cache.
                        val job = GlobalScope.launch {
                            requestAds(this@FullAdPosition, ads, cacheAds)
                        }
                        adJob = job
                        return job
                    } else {
                        AdLog.log("${name} 没有广告配置数据", "info")
                    }
                } else {
                    AdLog.log("${name} 有缓存广告，用完再加载吧", "info")
                }
            }
        }
        return null
    }

    /**
     * The callback lets the caller continue when nothing is shown; for a shown interstitial it
     * goes to the content listener instead, and the native path never invokes it. adSlot is used
     * only for native ads.
     */
    fun showAd(
        activity: FragmentActivity,
        callback: (() -> Unit)? = null,
        adSlot: FrameLayout? = null
    ) {
        // When ads are denied, any native ad already in the slot is destroyed and removed before
        // the caller moves on.
        if (!FullAdLimiter.canShowAd()) {
            (adSlot?.getChildAt(0) as? NativeAdView)?.destroy()
            adSlot?.removeAllViews()
            callback?.invoke()
            return
        }
        // Showing needs a resumed activity; otherwise the callback runs at once.
        if (activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            if (type == "inter") {
                val cacheAd = getCacheAd()
                val ad = cacheAd?.ad
                if (cacheAd != null && ad is InterstitialAd) {
                    if (NetworkState.usingVpn) {
                        cacheAd.unit.apply {
                            showIp = if (Prefs.contains("vpn_ip")) {
                                Prefs.getPreferences().getString("vpn_ip", "127.0.0.1") as String
                            } else {
                                "127.0.0.1"
                            }
                        }
                    } else {
                        cacheAd.unit.apply {
                            showIp = if (Prefs.contains("client_ip")) {
                                Prefs.getPreferences().getString("client_ip", "127.0.0.1") as String
                            } else {
                                "127.0.0.1"
                            }
                        }
                    }
                    ad.setFullScreenContentCallback(FullAdShowListener(this, ad, callback))
                    ad.setOnPaidEventListener(InterAdReporter(ad, this, cacheAd))
                    ad.show(activity)
                    // Removed only after show(), so the same interstitial is not handed out twice.
                    adCache.remove(cacheAd)
                } else {
                    callback?.invoke()
                }
            } else if (type == "native") {
                // Example: the last show at t=10000 ms and a call at t=15000 ms gives 5000 <
                // 12000, so it returns without showing and without calling the callback.
                if (System.currentTimeMillis() - lastShowTime < 12000 /* 12秒冷却 */) {
                    return
                }
                val cacheAd = getCacheAd()
                val ad = cacheAd?.ad
                if (cacheAd != null && ad is NativeAd) {
                    if (NetworkState.usingVpn) {
                        cacheAd.unit.apply {
                            showIp = if (Prefs.contains("vpn_ip")) {
                                Prefs.getPreferences().getString("vpn_ip", "127.0.0.1") as String
                            } else {
                                "127.0.0.1"
                            }
                        }
                    } else {
                        cacheAd.unit.apply {
                            showIp = if (Prefs.contains("client_ip")) {
                                Prefs.getPreferences().getString("client_ip", "127.0.0.1") as String
                            } else {
                                "127.0.0.1"
                            }
                        }
                    }
                    // Only these two placements have layouts; any other native name shows nothing
                    // and keeps its ad cached.
                    val layoutId = when (name) {
                        "vhomeNative" -> R.layout.ad_view_m
                        "resultNative" -> R.layout.ad_view_l
                        else -> null
                    }
                    if (layoutId != null) {
                        // Events
                        ad.setOnPaidEventListener(NativeAdReporter(ad, cacheAd, this))
                        // The native ad shown before is released with its view.
                        (adSlot?.getChildAt(0) as? NativeAdView)?.destroy()
                        adSlot?.removeAllViews()
                        // Show ad
                        val adView = activity.layoutInflater.inflate(layoutId, null)
                        // The cast throws if the layout root is not a NativeAdView.
                        val nativeAdView = adView as NativeAdView
                        val nativeTitle = nativeAdView.findViewById<TextView>(R.id.ad_title)
                        nativeAdView.apply {
                            bodyView = findViewById(R.id.ad_content)
                            mediaView = findViewById(R.id.ad_media)
                            iconView = findViewById(R.id.ad_icon)
                            callToActionView = findViewById(R.id.ad_action)
                        }

                        val icon = ad.icon
                        // Missing assets are hidden with INVISIBLE, so the layout keeps its space.
                        if (icon == null) {
                            nativeAdView.iconView?.visibility = View.INVISIBLE
                        } else {
                            // Clickability follows config nativeAdClick; a null config counts as
                            // false.
                            nativeAdView.iconView!!.isEnabled =
                                FullAdLimiter.config?.nativeAdClick == true
                            (nativeAdView.iconView as ImageView).setImageDrawable(ad.icon?.drawable)
                            (nativeAdView.iconView as ImageView).visibility = View.VISIBLE
                        }
                        // The headline view is registered only when a headline exists.
                        if (ad.headline != null) {
                            nativeTitle.text = ad.headline
                            nativeAdView.headlineView = nativeTitle
                            nativeAdView.headlineView!!.isEnabled =
                                FullAdLimiter.config?.nativeAdClick == true
                        }
                        if (ad.body == null) {
                            nativeAdView.bodyView?.visibility = View.INVISIBLE
                        } else {
                            nativeAdView.bodyView!!.isEnabled =
                                FullAdLimiter.config?.nativeAdClick == true
                            nativeAdView.bodyView?.visibility = View.VISIBLE
                            (nativeAdView.bodyView as TextView).text = ad.body
                        }
                        if (ad.callToAction == null) {
                            nativeAdView.callToActionView?.visibility = View.INVISIBLE
                        } else {
                            nativeAdView.callToActionView?.visibility = View.VISIBLE
                            (nativeAdView.callToActionView as Button).text = ad.callToAction
                        }
                        if (nativeAdView.mediaView != null) {
                            nativeAdView.mediaView!!.isEnabled =
                                FullAdLimiter.config?.nativeAdClick == true
                            nativeAdView.mediaView?.setMediaContent(ad.mediaContent)
                        }
                        // setNativeAd comes after every asset view is bound, so the SDK sees the
                        // final views.
                        nativeAdView.setNativeAd(ad)
                        adSlot?.addView(nativeAdView)
                        // Stamps lastShowTime, which starts the 12000 ms cooldown for the next
                        // native show.
                        addAdShow()
                        AdLog.log("${name} 缓存一个备用", "info")
                        adCache.remove(cacheAd)
                        // The used ad is removed first so that requestAd sees the cache as empty
                        // and starts a refill; if other fresh ads remain, no load starts.
                        requestAd()
                    }
                }
            }
        } else {
            callback?.invoke()
        }
    }

    /**
     * Reads the stored ad_click count, which is 0 when absent, adds one and writes it back; the
     * key is not per placement, so all placements share one total.
     */
    fun addAdClick(count: Int = 0) {
        var showCount = 0
        if (Prefs.contains("ad_click")) {
            showCount = Prefs.getPreferences().getInt("ad_click", 0)
        }
        showCount++
        Prefs.put("ad_click", showCount)
        AdLog.log("${name} 点击广告，今日已点击： $showCount", "info")
    }

    fun adClose() {
        AdLog.log("${name} 关闭广告", "info")
    }

    /**
     * Besides bumping the shared ad_show count the same way, it sets lastShowTime for the native
     * cooldown.
     */
    fun addAdShow() {
        lastShowTime = System.currentTimeMillis()
        var showCount = 0
        if (Prefs.contains("ad_show")) {
            showCount = Prefs.getPreferences().getInt("ad_show", 0)
        }
        showCount++
        Prefs.put("ad_show", showCount)
        AdLog.log("${name} 展示广告，今日已展示： $showCount", "info")
    }

    /**
     * Keeps ads whose load time is under 3000000 ms (50 minutes) old; one loaded 49 minutes ago
     * stays and one loaded 51 minutes ago goes. The list is rebuilt in place so that requestAds
     * still holds the same object.
     */
    fun clearCaches() {
        val validAds = arrayListOf<FullAdData>()
        for (adData in adCache) {
            if (System.currentTimeMillis() - adData.time < 3000000L /** 50min */) {
                validAds.add(adData)
            }
        }
        adCache.clear()
        adCache.addAll(validAds)
    }

}
