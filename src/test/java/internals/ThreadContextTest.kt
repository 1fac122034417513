/*
 * Checks that updateThreadContext sets the thread-locals of each ThreadLocal element in a context
 * and that restoreThreadContext puts back the earlier values. It covers contexts with zero, one
 * and two such elements, where CoroutineName stands for none.
 */
package internals

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.asContextElement
import org.junit.Assert.assertEquals
import org.junit.Test

class ThreadContextTest {
    private val a = ThreadLocal<String>()
    private val b = ThreadLocal<String>()

    @Test
    fun updatesAndRestoresNoneOneAndTwoElements() {
        a.set("a0")
        b.set("b0")
        val cases = mapOf(
            CoroutineName("none") to "a0b0",
            a.asContextElement("a1") to "a1b0",
            a.asContextElement("a1") + b.asContextElement("b1") to "a1b1",
        )
        for ((context, inside) in cases) {
            // The returned state holds the earlier values, and restoring it must give a0b0 again.
            val state = context.updateThreadContext(null)
            assertEquals(inside, a.get() + b.get())
            context.restoreThreadContext(state)
            assertEquals("a0b0", a.get() + b.get())
        }
    }
}
