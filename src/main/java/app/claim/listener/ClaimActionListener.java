package app.claim.listener;

/** Starts the upload of the claim stored under the given row id. */
public interface ClaimActionListener {
    /**
     * _id is the stored row's id as text.
     */
    void startClaimUpload(String _id);
}
