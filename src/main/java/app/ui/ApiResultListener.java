package app.ui;

/** A screen that shows a claim's documents: told when a new document has been saved. */
public interface ApiResultListener {
    /**
     * Called after the document is stored, so the screen can reload its list.
     */
    void onDocumentSaved();
}
