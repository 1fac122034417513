package com.aa.bb.full.bean

/** An ad revenue record for the admob report. */
data class TbaAd(
    val stylish: Long,
    val gumdrop: String,
    val hallmark: String,
    val addendum: String
) {
    /**
     * Declared in the body, so equals and hashCode leave them out.
     */
    var id: String = ""
    var type: String = ""
    var position: String = ""
    var loadingIp: String = ""
    var showIp: String = ""
}
