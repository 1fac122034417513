/*
 * Applies a settings frame from the peer on a task. Under both the writer and connection locks, it
 * merges the new values over the previous peer settings, finds the change in initial window size,
 * takes a snapshot of the open streams, stores the result and schedules `OnSettingsTask`. It then
 * writes the acknowledgement while still holding the writer lock, and closes the connection with
 * `PROTOCOL_ERROR` if that write fails. After the locks are released, each stream in the snapshot
 * has its write window shifted by the change.
 */
package http2

import java.io.IOException
import kotlin.jvm.internal.Ref

/** Merges the peer's settings, acknowledges them and grows the write window of open streams. */
class ApplySettingsTask(name: String,
                        val reader:Http2Connection.Reader,
                        val settings: Settings,
) : Task(name, true) {

    /**
     * Because this is fixed at false, every frame is merged with the previous peer settings.
     */
    val clearPrevious: Boolean = false

    override fun execute(): Long {
        var settings = settings
        var priorWriteWindowSize: Long = 0
        var streamsToNotify: Array<Http2Stream>? = null
        val newPeerSettings = Ref.ObjectRef<Settings>()
        reader.apply {
            // The writer lock is held across both the settings update and the acknowledgement, so
            // writers that also lock it cannot send a frame between the two.
            synchronized(connection.writer) {
                synchronized(connection) {
                    val previousPeerSettings = connection.peerSettings
                    if (!clearPrevious) {
                        val merged =
                            Settings().apply {
                                merge(previousPeerSettings)
                                merge(settings)
                            }
                        settings = merged
                    }
                    newPeerSettings.element = settings
                    // For example, a previous window of 65535 and a new one of 131070 give +65535,
                    // while a new 32768 gives -32767.
                    priorWriteWindowSize = newPeerSettings.element.initialWindowSize.toLong() - previousPeerSettings.initialWindowSize
                    // The streams are copied into an array under the lock so that later updates do
                    // not walk the live map. The copy is null when the window did not change or no
                    // streams are open.
                    streamsToNotify = if (priorWriteWindowSize != 0L && connection.streams.isNotEmpty()) {
                        connection.streams.values.toTypedArray()
                    } else {
                        null
                    }
                    connection.peerSettings = newPeerSettings.element
                    val name = "${connection.connectionName} onSettings"
                    connection.writerExecutor.schedule(OnSettingsTask(name,connection,newPeerSettings), 0L)
                }

                try {
                    connection.writer.applyAndAckSettings(newPeerSettings.element)
                } catch (e: IOException) {
                    val errorCode = ErrorCode.PROTOCOL_ERROR
                    connection.close(errorCode, errorCode, e)
                }
            }

            // Each stream is locked on its own, outside the connection lock.
            streamsToNotify?.forEach { stream ->
                synchronized(stream) {
                    stream.writeWindow += priorWriteWindowSize
                    // Waiters are woken only when the window grew, since a shrink frees no room to
                    // write.
                    if (priorWriteWindowSize > 0) (stream as Object).notifyAll()
                }

            }
            return -1L
        }
    }

}
