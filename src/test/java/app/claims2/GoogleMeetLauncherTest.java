package app.claims2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GoogleMeetLauncherTest extends SignedInServerTest {

    @Test
    public void claimsMeetLinkGoesToTheScriptAndOpens() throws Exception {
        server.script().deploy("YOUR_SCRIPT_DEPLOYMENT_ID");
        GoogleMeetLauncher launcher = new GoogleMeetLauncher(activity);
        launcher.requestMeetLink("MOT01000101", "SUB1", "list", false);
        Await.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://meet.google.com/"));
        assertEquals(opened.getDataString(), server.script().sent("YOUR_SCRIPT_DEPLOYMENT_ID").get(0));
        assertTrue(!launcher.progressDialog.isShowing());
    }

    @Test
    public void unknownClaimShowsTheServersMessage() throws Exception {
        new GoogleMeetLauncher(activity).requestMeetLink("MOT09999999", "SUB1", "list", false);
        Await.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Claim not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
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
