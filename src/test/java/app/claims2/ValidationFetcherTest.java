/*
 * Checks that ValidationFetcher replaces the rules stored in the Validations table with the ones
 * it downloads, and leaves them in place when there is no network. Each test starts with one old
 * rule for product 3001. After a download, the count is 3 and getValidations returns the new
 * rule's fields, numbers included, as strings.
 */
package app.claims2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import app.claim.data.SurveyDatabaseHelper;


import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValidationFetcherTest extends SignedInServerTest {
    private SurveyDatabaseHelper db;

    @Before
    public void oldRule() {
        db = new SurveyDatabaseHelper(activity, "Validations");
        // The old rule uses product code 3001, the same code the downloaded rule uses, so the
        // lookup below shows which of the two rules remains.
        db.insertEvr("N", 1, 2, "OLD", "Old rule", "3001", "Old product");
    }

    @Test
    public void downloadedRulesReplaceTheStoredOnes() throws Exception {
        ValidationFetcher.getInstance().fetchValidations("", "", activity);
        Await.until(() -> db.getEvrCount() == 3);
        assertEquals(3, db.getEvrCount());
        // Only the downloaded rule's values come back for 3001; nothing of the old rule remains.
        assertEquals(Arrays.asList("Y", "0", "50000", "OD", "Own Damage", "3001", "Private Car Package"),
                db.getValidations("3001"));
    }

    @Test
    public void withoutNetworkTheStoredRulesStay() throws Exception {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ValidationFetcher.getInstance().fetchValidations("", "", activity);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        // The single old rule is still there after the failed fetch.
        assertEquals(1, db.getEvrCount());
    }
}
