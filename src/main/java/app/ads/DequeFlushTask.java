/*
 * Runnable that holds a sender, a report context and two deques, and on run passes each deque to
 * the sender's sendQueued with that same context, tagged "to" and "of".
 */
package app.ads;

import adcore.ReportContext;

import java.util.ArrayDeque;

public final class DequeFlushTask implements Runnable {
    public final ReportSender owner;
    public final ReportContext parent;
    public final ArrayDeque toItems;
    public final ArrayDeque ofItems;

    public DequeFlushTask(ReportSender owner, ReportContext parent, ArrayDeque toItems, ArrayDeque ofItems) {
        this.owner = owner;
        this.parent = parent;
        this.toItems = toItems;
        this.ofItems = ofItems;
    }

    @Override
    public final void run() {
        ReportSender sender = this.owner;
        ReportContext context = this.parent;
        ArrayDeque to = this.toItems;
        ArrayDeque of = this.ofItems;
        // The "to" deque is always sent before the "of" deque.
        sender.sendQueued(context, to, "to");
        sender.sendQueued(context, of, "of");
    }
}
