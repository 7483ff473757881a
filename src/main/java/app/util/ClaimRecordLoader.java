/*
 * Looks up the garage linked to a claim as soon as the loader is built. The constructor stores the
 * claim and context, then, only for assigned or alt claim types, marks the claim as present and
 * reads the first salvage record for the claim number from the survey database. If that record
 * carries a non-empty garage id, the matching garage is fetched and kept for getLoadedRecord. Any
 * exception during the check is printed and leaves the garage null.
 */
package app.util;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.claim.data.SurveyDatabaseHelper;
import app.claim.model.Claim;
import app.claim.model.ClaimType;
import app.claim.model.Garage;
import app.claim.model.SalvageRecord;

public class ClaimRecordLoader {
    private boolean hasClaim;
    private Garage loadedRecord;
    Claim claim;
    Context context;
    Fragment fragment;

    public ClaimRecordLoader(Claim selectedClaim, Context mcontext, Fragment frag_) {
        claim = selectedClaim;
        context = mcontext;
        fragment = frag_;
        // Runs the lookup at once, so the garage is filled, or left null, by the time the
        // constructor returns.
        checkClaimStatus();
    }
    private void checkClaimStatus() {
        try {
            // Other claim types skip the database entirely, leaving hasClaim false and the garage
            // null.
            if(claim.getClaimType()== ClaimType.ASSIGNED_CLAIM || claim.getClaimType()==ClaimType.ALT_CLAIM) {
                setHasClaim(true);
                loadLinkedRecord();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadLinkedRecord() {
        SurveyDatabaseHelper db = new SurveyDatabaseHelper(context,"");
        SalvageRecord record =db.getSalvageFirstValues(claim.getClaimNo());
        if(record != null) {
            if(record.garageId != null) {
                if(record.garageId.length()>0) {
                    // A non-numeric garage id throws NumberFormatException here, which
                    // checkClaimStatus catches, so the garage stays null while hasClaim is already
                    // true.
                    Garage r = db.getGarage(Integer.parseInt(record.garageId), false);
                    if(r != null) {
                        setLoadedRecord(r);
                    }
                }
            }
        }
    }

    public Garage getLoadedRecord() {
        return loadedRecord;
    }

    public void setHasClaim(boolean flg) {
        hasClaim=flg;
    }

    public void setLoadedRecord(Garage r) {
        loadedRecord =r;
    }
}
