/*
 * Checks that ClaimRecordLoader finds, for an assigned claim, the garage whose id sits in field 25
 * of the claim's salvage row, and that it loads nothing for an IL_CLAIM. Garage 100 and a salvage
 * row naming it are written first through SurveyDatabaseHelper, opened with an empty second
 * argument.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.claim.data.SurveyDatabaseHelper;
import app.claim.model.Claim;
import app.claim.model.ClaimType;
import app.claim.model.Garage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClaimRecordLoaderTest {

    @Test
    public void assignedClaimGetsTheGarageOfItsSalvageRecord() {
        Context context = RuntimeEnvironment.getApplication();
        SurveyDatabaseHelper db = new SurveyDatabaseHelper(context, "");
        Garage garage = new Garage();
        garage.setGarageId(100);
        garage.setGarageName("Sai Motors");
        garage.setLatitude(19.07);
        garage.setLongitude(72.88);
        db.insertGarage(garage, 0);
        String[] salvage = new String[30];
        Arrays.fill(salvage, "");
        // Every field is empty except field 25, the garage id, which links this salvage row to
        // garage 100.
        salvage[25] = "100";
        db.insertSalvage("MOT01000101", String.join("~", salvage));

        Claim claim = new Claim();
        claim.setClaimNo("MOT01000101");
        claim.setClaimType(ClaimType.ASSIGNED_CLAIM);
        // The loaded record takes its garage name from the garage table through that id.
        assertEquals("Sai Motors", new ClaimRecordLoader(claim, context, null).getLoadedRecord().getGarageName());

        claim.setClaimType(ClaimType.IL_CLAIM);
        // Same claim number with the other type: the loader returns no record even though the
        // salvage row exists.
        assertNull(new ClaimRecordLoader(claim, context, null).getLoadedRecord());
    }
}
