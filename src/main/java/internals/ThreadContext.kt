/*
 * Switches a coroutine context's ThreadContextElements onto the current thread and back again:
 * update returns the state that restore later needs to undo the change.
 */
package internals

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlinx.coroutines.ThreadContextElement

internal val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

internal fun CoroutineContext.restoreThreadContext(oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    // restore up-stack elements
    if (oldState is ThreadState) {
        // Elements are restored in the reverse of the order in which update applied them.
        for (i in oldState.elements.indices.reversed()) {
            oldState.elements[i]!!.restoreThreadContext(this, oldState.values[i])
        }
        return
    }
    // restore a sole ThreadContextElement if context has one
    @Suppress("UNCHECKED_CAST")
    val element = fold<ThreadContextElement<*>?>(null) { found, element ->
        found ?: (element as? ThreadContextElement<*>)
    } as ThreadContextElement<Any?>
    element.restoreThreadContext(this, oldState)
}

internal fun CoroutineContext.updateThreadContext(oldState: Any?): Any? {
    @Suppress("NAME_SHADOWING")
    var oldState = oldState
    if (oldState == null) {
        // Counts the elements: the first one replaces 0 with itself, the second turns that into
        // 1+1=2, and the next into 3. The result is 0, the sole element, or a count of two or
        // more.
        oldState = fold(0) { count: Any?, element: Element ->
            if (element !is ThreadContextElement<*>) return@fold count
            if (count as? Int ?: 1 == 0) element else (count as? Int ?: 1) + 1
        }!!
    }
    if (oldState == 0) return NO_THREAD_ELEMENTS
    // Each element's value returned by its update is saved in ThreadState at that element's index,
    // so restore can hand it back.
    if (oldState is Int) return fold(ThreadState(this, oldState)) { threadState: ThreadState, element: Element ->
        if (element is ThreadContextElement<*>) {
            @Suppress("UNCHECKED_CAST")
            val typedElement = element as ThreadContextElement<Any?>
            val value: Any? = element.updateThreadContext(threadState._context)
            threadState.values[threadState.index] = value
            threadState.elements[threadState.index++] = typedElement
        }
        threadState
    }
    @Suppress("UNCHECKED_CAST")
    return (oldState as ThreadContextElement<Any?>).updateThreadContext(this)
}
