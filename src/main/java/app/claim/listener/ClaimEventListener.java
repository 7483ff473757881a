package app.claim.listener;

import app.claim.model.Claim;

/** Host of the claim lists: told when a claim's upload status changes, and asked to go back to the main screen. */
public interface ClaimEventListener {
    void onClaimUploadStatusChanged(Claim claim);

    /**
     * Takes no arguments, so the host alone decides which main screen to show.
     */
    void goToMainScreen();
}
