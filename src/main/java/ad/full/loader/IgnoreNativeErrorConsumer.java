/*
 * A single shared one-argument function that ignores its input and returns Unit; it is passed to
 * resume as the cancellation handler when a native ad loads.
 */
package ad.full.loader;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class IgnoreNativeErrorConsumer extends Lambda implements Function1 {

    public static final IgnoreNativeErrorConsumer INSTANCE = new IgnoreNativeErrorConsumer();

    public IgnoreNativeErrorConsumer() {
        // An arity of 1 marks this as a one-argument function, the argument being the cancellation
        // cause.
        super(1);
    }

    @Override
    public Object invoke(Object it) {
        return Unit.INSTANCE;
    }

}
