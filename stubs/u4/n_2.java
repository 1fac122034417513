// Stands in for transport-runtime's handler of a query on the event store
// (NativeAdReporter.apply): it reads the cursor's rows and returns their count.
package u4;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class n_2 implements SQLiteEventStore.Function {

    public final SQLiteEventStore store;

    public n_2(SQLiteEventStore store) {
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
