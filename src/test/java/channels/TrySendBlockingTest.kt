/*
 * Checks trySendBlocking on both sides of close: on an open one-slot channel it succeeds and the
 * element can be received, and after close it reports closed with a ClosedSendChannelException.
 */
package channels

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ClosedSendChannelException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class TrySendBlockingTest {
    @Test
    fun sendsOnOpenChannelAndReportsClosedOne() {
        val channel = Channel<Int>(1)
        assertTrue(channel.trySendBlocking(1).isSuccess)
        assertEquals(1, channel.tryReceive().getOrNull())

        // After close, the send fails at once instead of blocking.
        channel.close()
        val result = channel.trySendBlocking(2)
        assertTrue(result.isClosed)
        assertTrue(result.exceptionOrNull() is ClosedSendChannelException)
    }
}
