package app.tba

import org.json.JSONObject
import storage.Prefs

/**
 * The report kinds; each keeps the reports that failed twice, keyed by their report key, in the
 * preferences until a flush sends them.
 */
enum class TbaEvent {
    INSTALL, FIREBASE, ADMOB, FIRST_OPEN, SESSION_START, SESSION;

    /**
     * One lock per kind, so read-modify-write cycles on the same cached object never interleave.
     */
    private val lock = Any()

    private val prefKey get() = "tba_cache_$name"

    private fun read() = JSONObject(Prefs.getPreferences().getString(prefKey, "{}")!!)

    fun addEntry(data: String, key: String) = addEntries(listOf(data), listOf(key))

    fun addEntries(data: List<String>, keys: List<String>) = synchronized(lock) {
        val cache = read()
        // Data and keys pair by index, so keys must not outnumber data. A key that is already
        // cached is overwritten.
        keys.forEachIndexed { i, key -> cache.put(key, data[i]) }
        Prefs.put(prefKey, cache.toString())
    }

    fun removeEntries(keys: List<String>) = synchronized(lock) {
        val cache = read()
        keys.forEach { cache.remove(it) }
        Prefs.put(prefKey, cache.toString())
    }

    /** The cached reports as [data list, key list], in matching positions. */
    val recentBatches: List<List<String>>
        get() = synchronized(lock) {
            val cache = read()
            // Keys are read once so both lists share one order.
            val keys = cache.keys().asSequence().toList()
            listOf(keys.map { cache.getString(it) }, keys)
        }
}
