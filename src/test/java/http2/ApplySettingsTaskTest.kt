/*
 * Tests ApplySettingsTask on an Http2Connection with two streams. Stream 1 starts with a send
 * window of 65535 and stream 3 with 100. Each test applies settings with a new INITIAL_WINDOW_SIZE
 * and then shuts down the single-thread executor and waits for it, so work the task queued has
 * finished before the asserts. Every stream window moves by the difference between the new and old
 * initial size. The peer's settings are merged and an ACK is written, and a failing writer closes
 * the connection.
 */
package http2

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ApplySettingsTaskTest {
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private var notified: Settings? = null

    /**
     * The listener records the settings object it is given, so the test can check that it is the
     * connection's own peerSettings.
     */
    private fun connection(sink: OutputStream) =
        Http2Connection("c", Http2Writer(sink), executor) { _, s -> notified = s }.apply {
            streams[1] = Http2Stream(65535)
            streams[3] = Http2Stream(100)
        }

    private fun apply(connection: Http2Connection, window: Int) {
        val settings = Settings().apply { set(Settings.INITIAL_WINDOW_SIZE, window) }
        // After execute, shutdown plus awaitTermination wait for every task already queued on the
        // executor.
        assertEquals(-1L, ApplySettingsTask("apply", connection.Reader(), settings).execute())
        executor.shutdown()
        assertTrue(executor.awaitTermination(5, TimeUnit.SECONDS))
    }

    @Test
    fun mergesAcksAndGrowsWindowsWakingWriters() {
        val sink = ByteArrayOutputStream()
        val connection = connection(sink)
        connection.peerSettings[3] = 100
        val stream = connection.streams[1]!!
        // This thread blocks on the stream's monitor until the window exceeds 65535, so it only
        // ends if the task raises the window and notifies.
        val writer = thread(isDaemon = true) { synchronized(stream) { while (stream.writeWindow <= 65535) (stream as Object).wait() } }
        // Spins until the writer is actually waiting, so the notify cannot come before the wait.
        while (writer.state != Thread.State.WAITING) Thread.sleep(1)

        apply(connection, 131070)

        assertEquals(100, connection.peerSettings[3])
        assertEquals(131070, connection.peerSettings.initialWindowSize)
        assertSame(connection.peerSettings, notified)
        // These nine bytes are an HTTP/2 frame header: length 0, type 4 (SETTINGS), flags 1 (ACK),
        // stream 0.
        assertArrayEquals(byteArrayOf(0, 0, 0, 4, 1, 0, 0, 0, 0), sink.toByteArray())
        // The delta is 131070 − 65535 = 65535, so stream 1 goes from 65535 to 131070 and stream 3
        // from 100 to 65635.
        assertEquals(131070L, stream.writeWindow)
        assertEquals(65635L, connection.streams[3]!!.writeWindow)
        writer.join(5000)
        assertFalse(writer.isAlive)
    }

    @Test
    fun smallerWindowShrinksStreams() {
        val connection = connection(ByteArrayOutputStream())
        apply(connection, 65000)
        assertEquals(65000L, connection.streams[1]!!.writeWindow)
        // The delta is 65000 − 65535 = −535, so stream 3 goes from 100 to −435; windows may go
        // negative.
        assertEquals(-435L, connection.streams[3]!!.writeWindow)
    }

    @Test
    fun failingWriterClosesWithProtocolError() {
        val broken = IOException("broken pipe")
        val connection = connection(object : OutputStream() {
            override fun write(b: Int) = throw broken
        })
        val stream = connection.streams[1]!!
        // The ACK write throws, so the connection closes with PROTOCOL_ERROR, which is passed to
        // every stream together with the IOException.
        apply(connection, 65535)
        assertEquals(ErrorCode.PROTOCOL_ERROR, connection.closeCode)
        assertEquals(ErrorCode.PROTOCOL_ERROR, stream.errorCode)
        assertSame(broken, stream.errorException)
        assertTrue(connection.streams.isEmpty())
    }
}
