package app.logging;

import logging.ErrorCategory;

/** An error reported by a server reply or met during an upload: its kind and message. */
public class ErrorData {
    /**
     * The category can be set but is never read back through this class.
     */
    private ErrorCategory category;
    private String message;

    public void setCategory(ErrorCategory category) { this.category = category; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
