/*
 * Checks that StatusTrackerFetcher saves the server's status master list where StatusListLoader
 * reads it back as ClaimStatus entries. Without a network nothing is saved and a toast tells the
 * user. The fetch finishes through a callback, so each test waits with Await for the saved
 * response or the toast.
 */
package app.claims2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import app.claim.model.ClaimStatus;
import app.util.StatusListLoader;


import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusTrackerFetcherTest extends SignedInServerTest {

    @Test
    public void fetchedMasterListIsReadBackAsStatuses() throws Exception {
        StatusTrackerFetcher.fetch(activity);
        StatusListLoader loader = new StatusListLoader(activity);
        Await.until(() -> loader.getSavedResponse() != null);
        List<ClaimStatus> statuses = loader.getStatusList();
        // Eight entries: a leading Select placeholder followed by the server's statuses, so list
        // index 1 holds status id 1.
        assertEquals(8, statuses.size());
        assertEquals("Select", statuses.get(0).getName());
        assertEquals(1, statuses.get(1).getId());
        assertEquals("Vehicle Reported", statuses.get(1).getName());
        assertEquals("Vehicle Delivered", statuses.get(5).getName());
        // Calling getStatusList again returns the same count, so rereading the saved response adds
        // no entries.
        assertEquals(8, loader.getStatusList().size());
    }

    @Test
    public void withoutNetworkNothingIsSavedAndTheUserIsTold() throws Exception {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        StatusTrackerFetcher.fetch(activity);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please check your internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(new StatusListLoader(activity).getSavedResponse());
        assertEquals(0, server.requestCount());
    }
}
