/*
 * Confirms that DeviceDetailsSender sends the user id, device subtype, app type and last known
 * location to the server, keyed by the device's ANDROID_ID, and then logs that call. Before
 * sending, the test stores a token in demopref, writes ANDROID_ID into secure settings, and
 * enables the network location provider with a fixed last known fix. It waits until the server
 * holds a log, then checks both the stored device record and the log.
 */
package app.claims2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import insurer.InsurerServer;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailsSenderTest {
    private InsurerServer server;

    /**
     * The server is started inside the test, and closing it here runs even when an assertion
     * fails.
     */
    @After
    public void stop() throws Exception {
        server.close();
    }

    @Test
    public void deviceDetailsReachTheServerAndTheCallIsLogged() throws Exception {
        server = InsurerServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("demopref", Context.MODE_PRIVATE).edit()
                .putString("authToken", server.issueToken("SURV001")).commit();
        // The server keys its device records by this value, so the lookup below uses a1b2c3.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled and given a fix; its latitude of 19.07 reaches the
        // server as the string 19.07.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);

        new DeviceDetailsSender("SURV001", "Tablet", "Surveyor", activity).sendDeviceDetails();
        Await.until(() -> !server.logs().isEmpty());
        Map<String, String> device = server.devices().get("a1b2c3");
        assertEquals("SURV001", device.get("UserID"));
        assertEquals("Tablet", device.get("DEVICESUBTYPE"));
        assertEquals("Surveyor", device.get("APPTYPE"));
        assertEquals("19.07", device.get("Latitude"));
        String log = server.logs().get(0);
        assertTrue(log.contains("<METHOD>AND_GetAgentDeviceDetails</METHOD>"));
        // The logged response holds the server's DeviceDetailsResponse with StatusCode 1.
        assertTrue(log.contains("<RESPONSE><DeviceDetailsResponse><StatusCode>1</StatusCode>"));
    }
}
