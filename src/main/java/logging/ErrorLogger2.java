package logging;

import android.util.Log;

/** The app's one logger of caught exceptions. */
public class ErrorLogger2 {
    private static final ErrorLogger2 INSTANCE = new ErrorLogger2();

    public static ErrorLogger2 getInstance() {
        return INSTANCE;
    }

    public void logException(Throwable e) {
        // The tag is the class name, and passing e as well logs its stack trace.
        Log.e("ErrorLogger2", String.valueOf(e), e);
    }
}
