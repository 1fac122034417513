package app.ads;

import adcore.AdLog;
import adcore.Transform;

import java.util.ArrayList;

public final class ErrorLogFunction implements Transform {
    public static final ErrorLogFunction INSTANCE = new ErrorLogFunction();
    @Override
    public final Object apply(Object object) {
        object = (Exception)object;
        ArrayList arrayList = ReportType.KEYS;
        AdLog.isLoggable(6);
        return null;
    }
}
