/*
 * Shared stateless Transform that checks AdLog.isLoggable at error level, discards the answer, and
 * returns null for every input.
 */
package app.ads;

import android.util.Log;

import adcore.AdLog;
import adcore.Transform;

public final class ErrorLogFunction implements Transform {
    public static final ErrorLogFunction INSTANCE = new ErrorLogFunction();
    @Override
    public final Object apply(Object object) {
        AdLog.isLoggable(Log.ERROR);
        return null;
    }
}
