/*
 * Writes ad messages to Logcat, as errors only when level is "error".
 */
package com.aa.bb.full.bean

import android.util.Log

object AdLog {
    fun log(msg: String, level: String) {
        if (level == "error") Log.e("FullAd", msg) else Log.i("FullAd", msg)
    }
}
