package app.claim.model;

/** Upload state of a claim in the outbox. */
public enum UploadState {
    QUEUE, STARTED, COMPLETE, ERROR;

    /**
     * One message per constant, shared by every claim using it; enum serialization drops it.
     */
    private String message;

    public void setMessage(String message) { this.message = message; }
}
