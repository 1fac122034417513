// Stands in for transport-runtime's handler of a query on the event store
// (NativeAdReporter.apply): it reads the cursor's rows and returns their count.
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;

public final class RowCounter implements SQLiteEventStore.Function {

    public final SQLiteEventStore store;

    public RowCounter(SQLiteEventStore store) {
        this.store = store;
    }

    @Override
    public Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;
        int rows = 0;
        while (cursor.moveToNext()) {
            rows++;
        }
        return rows;
    }
}
