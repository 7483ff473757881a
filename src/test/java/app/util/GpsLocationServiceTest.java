/*
 * Checks GpsLocationService against Robolectric's shadow location manager. With both providers
 * disabled, the service must report no location. With both enabled, it must read the GPS
 * provider's last known fix. The test then feeds that fix back as a live update and runs the main
 * looper, to show that the service withdraws its update requests from both providers after the
 * first fix.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsLocationServiceTest {

    @Test
    public void readsTheGpsFixWhenTheNetworkHasNone() {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow lets the test switch providers on and off and plant last-known fixes without
        // a device.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // A new service is built after each change of providers, so each check sees the provider
        // state as it stands at construction.
        assertFalse(new GpsLocationService(app).isLocationAvailable());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(19.07);
        fix.setLongitude(72.87);
        // Only the GPS provider gets a last-known fix, so the network provider has none and the
        // expected 19.07 and 72.87 can only come from GPS.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        GpsLocationService gps = new GpsLocationService(app);
        assertTrue(gps.isLocationAvailable());
        assertEquals(19.07, gps.getLatitude(), 1e-9);
        assertEquals(72.87, gps.getLongitude(), 1e-9);
        // the updates it asked for end with the first fix
        locations.simulateLocation(fix);
        // Idling runs whatever the simulated fix queued on the main looper before the request
        // lists are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Both lists empty means the service removed its request from each provider it had
        // registered with.
        assertTrue(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
