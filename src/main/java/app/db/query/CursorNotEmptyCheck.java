/*
 * A single shared SQLiteEventStore.Function that reports whether a cursor has any rows: it returns
 * Boolean true for a count above zero and false when the cursor is empty.
 */
package app.db.query;

import android.database.Cursor;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

public final class CursorNotEmptyCheck implements SQLiteEventStore.Function {

    public static final CursorNotEmptyCheck instance = new CursorNotEmptyCheck();

    @Override
    public Object apply(Object obj) {
        Cursor cursor = (Cursor) obj;

        return cursor.getCount() > 0;
    }

}
