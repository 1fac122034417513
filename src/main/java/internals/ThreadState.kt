package internals

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * The n thread-context elements of _context and the value each one replaced, filled by index.
 */
internal class ThreadState(@JvmField val _context: CoroutineContext, n: Int) {
    @JvmField val values = arrayOfNulls<Any>(n)
    @JvmField val elements = arrayOfNulls<ThreadContextElement<Any?>>(n)
    /**
     * Next free slot; values and elements at the same index belong together.
     */
    @JvmField var index = 0
}
