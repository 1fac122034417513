/*
 * Reads and writes the full_prefs file, looked up from the application context on each call.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import com.aa.bb.full.app.FullApplication

/**
 * The app's one SharedPreferences file.
 */
object Prefs {

    fun getPreferences(): SharedPreferences =
        FullApplication.mContext.getSharedPreferences("full_prefs", Context.MODE_PRIVATE)

    fun contains(key: String) = getPreferences().contains(key)

    fun put(key: String, value: Any) {
        val editor = getPreferences().edit()
        // Only String, Boolean, Int and Long are stored; any other type throws before anything is
        // written.
        when (value) {
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            else -> throw IllegalArgumentException("Unsupported preference type: ${value.javaClass}")
        }
        // apply writes to disk in the background, while a read right after already sees the new
        // value.
        editor.apply()
    }
}
