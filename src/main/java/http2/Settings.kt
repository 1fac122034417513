package http2

/** HTTP/2 SETTINGS parameters by identifier (RFC 9113 §6.5.2); only those that were sent are held. */
class Settings {
    private val values = mutableMapOf<Int, Int>()

    /** SETTINGS_INITIAL_WINDOW_SIZE, 65535 octets until the peer sets it. */
    val initialWindowSize: Int
        get() = values[INITIAL_WINDOW_SIZE] ?: 65535

    operator fun get(id: Int): Int? = values[id]

    operator fun set(id: Int, value: Int) {
        values[id] = value
    }

    /** Takes every value [other] holds, keeping ours for the rest. */
    fun merge(other: Settings) {
        // Only ids that other holds are overwritten; no values are removed.
        values.putAll(other.values)
    }

    companion object {
        /**
         * SETTINGS_INITIAL_WINDOW_SIZE is identifier 0x4 (RFC 9113 §6.5.2).
         */
        const val INITIAL_WINDOW_SIZE = 0x4
    }
}
