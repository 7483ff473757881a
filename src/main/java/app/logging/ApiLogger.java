package app.logging;

import android.content.Context;
import android.util.Log;

/** Logs one server call (or file step): what was done, its result, the request and the reply. */
public class ApiLogger {
    private final Context context;

    public ApiLogger(Context context) {
        this.context = context;
    }

    public void log(String method, String status, String request, String response) {
        // This is logged at info level under the package name. Null arguments print as "null".
        Log.i("ApiLogger", context.getPackageName() + " " + method + " | " + status + " | " + request + " | " + response);
    }
}
