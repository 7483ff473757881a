/*
 * Reads the active values of one named lookup from the shared claim database and returns them as
 * an array, or null.
 */
package app.claim.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class LookupValuesDao {
	private ClaimDatabaseHelper databaseHelper;

	public LookupValuesDao(Context context) {
		this.databaseHelper = DatabaseProvider.getInstance(context);
	}
	
	public String[] getLookupValues(String lookupName) {
        String[] lookupValues = null;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();

        String query = String.format("select %s from %s where %s = ? and status = 1",
                "lookup_value", "lookup_values",
                "name");
        Cursor c = db.rawQuery(query, new String[] { String.valueOf(lookupName) });

        // The array is sized to the row count and filled in query order. With no matching rows the
        // result is null rather than an empty array, so callers must check for null.
        if (c != null && c.getCount() > 0) {
            lookupValues = new String[c.getCount()];
            c.moveToFirst();
            int index = 0;
            do {
            	lookupValues[index] = c.getString(0);
                index++;
            } while (c.moveToNext());
            c.close();
        } else if (c != null) {
            c.close();
        }

        db.close();

        return lookupValues;
    }
}
