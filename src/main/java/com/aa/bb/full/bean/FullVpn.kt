/*
 * Holds one VPN server with its connection details, a weight w of 1.0 by default and a mutable
 * select flag. code2Icon maps the country code to a mipmap icon, falling back to full_unknown, and
 * toString prints only ip and name.
 */
package com.aa.bb.full.bean

import com.fullFast.safevpn.app.R

data class FullVpn(
    val ip: String,
    val ports: ArrayList<Int>,
    val password: String,
    val protocol: String,
    val name: String,
    val code: String,
    val w: Double = 1.0,
    var select: Boolean = false
) {
    fun code2Icon(): Int {
        return when(code) {
            "au" -> R.mipmap.full_au
            "ca" -> R.mipmap.full_ca
            "de" -> R.mipmap.full_de
            "en" -> R.mipmap.full_en
            "fr" -> R.mipmap.full_fr
            "jp" -> R.mipmap.full_jp
            "us" -> R.mipmap.full_us
            "fast" -> R.mipmap.full_fast
            "sina" -> R.mipmap.full_sina
            else -> R.mipmap.full_unknown
        }
    }

    override fun toString(): String {
        return "ip='$ip', name='$name'"
    }
}
