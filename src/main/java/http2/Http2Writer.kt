package http2

import java.io.Closeable
import java.io.OutputStream

/** Writes HTTP/2 frames (RFC 9113 §4.1) to [sink]. */
class Http2Writer(private val sink: OutputStream) : Closeable {

    /** Acknowledges the peer's settings; this writer holds nothing they change, so only the ack is written. */
    @Synchronized
    fun applyAndAckSettings(@Suppress("UNUSED_PARAMETER") settings: Settings) {
        // Frame header: length 0 (24 bits), type SETTINGS 0x4, flags ACK 0x1, stream 0 (31 bits).
        sink.write(byteArrayOf(0, 0, 0, 0x4, 0x1, 0, 0, 0, 0))
        // Flushed at once so the peer gets the ack without waiting for another frame.
        sink.flush()
    }

    @Synchronized
    override fun close() = sink.close()
}
