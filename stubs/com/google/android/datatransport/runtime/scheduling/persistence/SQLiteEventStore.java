// Stands in for transport-runtime's SQLiteEventStore, whose Function and tryWithCursor are
// package-private there.
package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.Cursor;

public class SQLiteEventStore {

    public interface Function {
        Object apply(Object obj);
    }

    /**
     * Hands the cursor to the function and closes it afterwards.
     */
    public static Object tryWithCursor(Cursor cursor, Function function) {
        try {
            return function.apply(cursor);
        } finally {
            cursor.close();
        }
    }
}
