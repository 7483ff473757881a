package app.claim.data;

import android.content.Context;

/**
 * Holds one lazily created helper for the process; not synchronized, so concurrent first calls may
 * each build and prepare one.
 */
public abstract class DatabaseProvider {
    private static SurveyDatabaseHelper2 instance;

    public static SurveyDatabaseHelper2 getInstance(Context context) {
        if (instance == null) {
            instance = new SurveyDatabaseHelper2(context);
            // Prepared once, before the first caller gets the helper.
            instance.prepareDatabase();
        }
        return instance;
    }
}
