package com.aa.bb.full.bean

/**
 * Ad configuration: the daily show and click caps, whether native assets take clicks, and the
 * ads of each slot.
 */
data class FullAdConfig(
    val showAd: Int,
    val clickAd: Int,
    val nativeAdClick: Boolean,
    val loading: ArrayList<FullAd>,
    val vhomeNative: ArrayList<FullAd>,
    val resultNative: ArrayList<FullAd>,
    val vconnect: ArrayList<FullAd>
)
