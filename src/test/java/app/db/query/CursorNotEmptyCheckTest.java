/*
 * Checks that CursorNotEmptyCheck, applied through SQLiteEventStore.tryWithCursor, returns true
 * when a query yields at least one row and false when it yields none.
 */
package app.db.query;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.google.android.datatransport.runtime.scheduling.persistence.SQLiteEventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CursorNotEmptyCheckTest {
    @Test
    public void tellsWhetherTheQueryFoundRows() {
        // create(null) opens an in-memory database, so each run starts with an empty schema and
        // nothing is written to disk.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE events (name TEXT)");
        db.execSQL("INSERT INTO events VALUES (?)", new Object[] {"open"});
        String sql = "SELECT name FROM events WHERE name = ?";

        assertEquals(true, SQLiteEventStore.tryWithCursor(
                db.rawQuery(sql, new String[] {"open"}), CursorNotEmptyCheck.instance));
        assertEquals(false, SQLiteEventStore.tryWithCursor(
                db.rawQuery(sql, new String[] {"close"}), CursorNotEmptyCheck.instance));
        db.close();
    }
}
