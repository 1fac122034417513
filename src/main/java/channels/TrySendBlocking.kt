package channels

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.ChannelResult
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.runBlocking

/**
 * Blocks the calling thread until send finishes, turning success into a success result and any
 * thrown exception into a closed result that carries it.
 */
@OptIn(InternalCoroutinesApi::class)
internal fun <E> SendChannel<E>.trySendBlocking(element: E): ChannelResult<Unit> {
    return runBlocking {
        val result = runCatching { send(element) }
        if (result.isSuccess) ChannelResult.success(Unit) else ChannelResult.closed(result.exceptionOrNull())
    }
}
