package exceptions;

import java.io.IOException;

/** A request was stopped before sending because the device has no network. */
public class NoInternetException extends IOException {
    /**
     * Extends IOException, so handlers for IOException catch it as well.
     */
    public NoInternetException() {
        super("No internet connection");
    }
}
