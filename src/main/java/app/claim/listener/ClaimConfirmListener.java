package app.claim.listener;

import app.claim.model.Claim;

/**
 * Host of the claim detail screens: each screen hands the claim on when it is done. The survey
 * screen confirms the survey (next: the UCD form) or asks for the second investigation; the UCD
 * form and the investigation screen confirm back to the survey screen.
 */
public interface ClaimConfirmListener {
    void onConfirmSurvey(Claim claim);

    void onConfirmInvestigate(Claim claim);

    /**
     * Unlike the other two methods, this one leads to another screen instead of back to the
     * survey.
     */
    void onConfirmSecondInvestigate(Claim claim);
}
