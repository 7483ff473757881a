/*
 * Drives GpsSettingsHelper.ensureGpsEnabled inside a real Robolectric activity and collects each
 * answer in a list. With GPS enabled, the callback receives true before the call returns. With GPS
 * disabled, the helper turns to a Play services settings check, which here neither answers the
 * callback nor starts any activity.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import app.claims2.Await;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GpsSettingsHelperTest {

    @Test
    public void gpsOnAnswersAtOnceAndGpsOffAsksPlayServices() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        List<Boolean> results = new ArrayList<>();
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        new GpsSettingsHelper(activity).ensureGpsEnabled(results::add);
        // Exactly one true in the list shows the callback ran once, synchronously, inside
        // ensureGpsEnabled.
        assertEquals(Collections.singletonList(true), results);

        // Play services is not on this machine: the settings check fails with "API unavailable",
        // for which the helper has neither a callback nor a resolution.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The same results list is reused, so any answer from this second call would make its size
        // grow past one.
        new GpsSettingsHelper(activity).ensureGpsEnabled(results::add);
        Await.until(() -> false);
        // Still one entry: the failed settings check added neither true nor false.
        assertEquals(1, results.size());
        // No activity was started for a result, so no settings resolution screen was launched.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
