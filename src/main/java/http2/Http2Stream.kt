package http2

import java.io.IOException

/** One stream of an [Http2Connection]; its writers wait on it while [writeWindow] is spent. */
class Http2Stream(var writeWindow: Long) {
    /** Set, with the fault behind it, when the connection closes under the stream. */
    var errorCode: ErrorCode? = null
    /**
     * Null when the close had no cause.
     */
    var errorException: IOException? = null
}
