package http2

/** A named unit of work run on an executor; [cancelable] tells whether it may be dropped on shutdown. */
abstract class Task(val name: String, val cancelable: Boolean) {

    /** Runs the work once; returns the nanoseconds until it should run again, or -1 when done. */
    abstract fun execute(): Long
}
