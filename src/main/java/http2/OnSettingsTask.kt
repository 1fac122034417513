package http2

import kotlin.jvm.internal.Ref

/** Tells the connection's listener of the peer's new settings. */
class OnSettingsTask(name: String,
                     val connection: Http2Connection,
                     val settings: Ref.ObjectRef<Settings>,
) : Task(name, true) {

    override fun execute(): Long {
        connection.onSettings(connection, settings.element)
        // The settings are read when the task runs, not when it was queued, and it runs only once.
        return -1L
    }
}
