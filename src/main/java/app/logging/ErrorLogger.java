package app.logging;

/** The status message a service reply carries, to show to the user. */
public class ErrorLogger {
    private final String message;

    public ErrorLogger(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
