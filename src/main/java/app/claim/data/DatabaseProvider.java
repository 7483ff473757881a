package app.claim.data;

import android.content.Context;

/**
 * Holds one lazily created helper for the process; not synchronized, so concurrent first calls may
 * each build and prepare one.
 */
public abstract class DatabaseProvider {
    private static ClaimDatabaseHelper instance;
    private static Context instanceContext;

    public static ClaimDatabaseHelper getInstance(Context context) {
        // Kept on the application context, never an Activity, and made again for a new one.
        Context app = context.getApplicationContext();
        if (instance == null || instanceContext != app) {
            instance = new ClaimDatabaseHelper(app);
            instanceContext = app;
            // Prepared once, before the first caller gets the helper.
            instance.prepareDatabase();
        }
        return instance;
    }
}
