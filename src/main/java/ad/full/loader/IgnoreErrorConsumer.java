/*
 * A single shared one-argument function that ignores its input and returns Unit; it serves as the
 * cancellation handler when a successful interstitial load resumes the coroutine.
 */
package ad.full.loader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreErrorConsumer extends Lambda implements Function1 {

    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    public IgnoreErrorConsumer() {
        super(1);
    }

    @Override
    public Object invoke(Object it) {
        return Unit.INSTANCE;
    }

}
