/*
 * Describes an ad by id, type and priority. Equality covers only these three; loadingIp and showIp
 * are left out.
 */
package com.aa.bb.full.bean

data class FullAd(
    val id: String,
    val type: String,
    val priority: Int
) {
    var loadingIp: String = ""
    var showIp: String = ""

    override fun toString(): String {
        return "(id='$id', type='$type', priority='$priority')"
    }
}
