/*
 * Runs GoogleMeetLauncher.requestMeetLink for a signed-in user in two failing cases. An unknown
 * claim number shows the server's own message, and a known claim whose script is not deployed
 * shows a generic retry message. In both cases no activity is started, so no meeting link is
 * opened.
 */
package app.claims2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleMeetLauncherTest extends SignedInServerTest {

    @Test
    public void unknownClaimShowsTheServersMessage() throws Exception {
        new GoogleMeetLauncher(activity).requestMeetLink("MOT09999999", "SUB1", "list", false);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Claim not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Exactly one request was made, so the failure is not retried.
        assertEquals(1, server.requestCount());
    }

    @Test
    public void scriptThatIsNotDeployedOpensNothing() throws Exception {
        new GoogleMeetLauncher(activity).requestMeetLink("MOT01000101", "SUB1", "list", false);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong! Please try again.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
