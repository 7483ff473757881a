package app.callback;

import retrofit2.Response;

/** Gets the result of a service call once its log record has been sent. */
public interface ResponseCallback {
    /**
     * The body arrives as a String, and parsing it is left to the implementer.
     */
    void handleResponse(Response<String> response);

    void handleError(Throwable error);
}
