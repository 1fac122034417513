package com.aa.bb.full.bean

/** One load result: the configured unit, the loaded ad (if any), when it loaded, and whether it did. */
data class FullAdData(
    val unit: FullAd,
    val ad: Any?,
    val time: Long,
    val success: Boolean
)
