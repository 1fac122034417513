package http2

import java.io.IOException
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/** An HTTP/2 connection: its writer, the peer's settings and the open streams by id. */
class Http2Connection(val connectionName: String,
                      val writer: Http2Writer,
                      val writerExecutor: ScheduledExecutorService,
                      /** Told of each change of the peer's settings, on [writerExecutor]. */
                      val onSettings: (Http2Connection, Settings) -> Unit,
) {
    var peerSettings = Settings()
    val streams = mutableMapOf<Int, Http2Stream>()

    /** The code the connection was closed with; null while it is open. */
    var closeCode: ErrorCode? = null
        private set

    /** Reads the peer's frames into this connection. */
    inner class Reader {
        val connection: Http2Connection get() = this@Http2Connection
    }

    /**
     * Fails the open streams with [streamCode], waking their writers, and closes the writer. No GOAWAY
     * is sent: the one caller closes because the writer itself failed.
     */
    fun close(connectionCode: ErrorCode, streamCode: ErrorCode, cause: IOException?) {
        val open = synchronized(this) {
            // Only the first close takes effect. Later calls return without touching the streams
            // or the writer.
            if (closeCode != null) return
            closeCode = connectionCode
            // Streams are copied and cleared under the connection's lock, then failed outside it,
            // so the two locks are never held together.
            streams.values.toTypedArray().also { streams.clear() }
        }
        for (stream in open) {
            synchronized(stream) {
                stream.errorCode = streamCode
                stream.errorException = cause
                (stream as Object).notifyAll()
            }
        }
        try {
            // A failing close is ignored because the connection is already marked closed.
            writer.close()
        } catch (_: IOException) {
        }
    }
}

/** Runs [task] after [delayNanos], then again after each delay it returns until it returns -1. */
internal fun ScheduledExecutorService.schedule(task: Task, delayNanos: Long) {
    schedule(Runnable {
        val next = task.execute()
        if (next != -1L) schedule(task, next)
    }, delayNanos, TimeUnit.NANOSECONDS)
}
