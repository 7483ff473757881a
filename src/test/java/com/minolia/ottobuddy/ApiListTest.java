/*
 * Checks ApiList's native string getters through the app's ApiList instance. Reflection invokes
 * each declared native method that returns String and requires a non-empty value; a few values are
 * then spot-checked. The second test runs the SQL fragments against an in-memory SQLite database,
 * to show they form working statements once the caller appends a table name, a column list or a
 * bound parameter.
 */
package com.minolia.ottobuddy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.minolia.ottobuddy.util.ApiList;
import com.minolia.ottobuddy.util.ClaimApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class ApiListTest {
    @Test
    public void everyNativeMethodAnswers() throws Exception {
        ApiList api = ClaimApplication.getInstance().getApiList();
        for (Method m : ApiList.class.getDeclaredMethods()) {
            if (Modifier.isNative(m.getModifiers()) && m.getReturnType() == String.class) {
                // invoke passes no arguments, so each native String getter must take none.
                String value = (String) m.invoke(api);
                assertNotNull(m.getName(), value);
                assertFalse(m.getName(), value.isEmpty());
            }
        }
        // SSLContext.getInstance throws for an unknown protocol name, so Tls() must name one the
        // platform supports.
        assertNotNull(SSLContext.getInstance(api.Tls()));
        // Both key and iv must be exactly 16 characters long.
        assertEquals(16, api.key().length());
        assertEquals(16, api.iv().length());
        assertEquals("Jan", api.month_jan());
    }

    @Test
    public void sqlFragmentsRunAsTheCallersJoinThem() {
        ApiList api = ClaimApplication.getInstance().getApiList();
        // create(null) opens an in-memory database that vanishes on close.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        // tablequery() must end so that appending a table name and a column list gives a valid
        // CREATE statement.
        db.execSQL(api.tablequery() + "trackingTable (ClaimNo TEXT, Status TEXT)");
        db.execSQL("INSERT INTO trackingTable VALUES ('C1', 'Assigned')");
        // getTrackerList() ends just before a value, so a "?" bound to "C1" completes the query;
        // the single inserted row must come back.
        try (Cursor c = db.rawQuery(api.getTrackerList() + "?", new String[] {"C1"})) {
            assertEquals(1, c.getCount());
        }
        // droptable() likewise takes the table name appended directly.
        db.execSQL(api.droptable() + "trackingTable");
        db.close();
    }
}
