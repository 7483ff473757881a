/*
 * Makes sure GPS is switched on before the app relies on it, using the Google Play services
 * settings API. The constructor builds a high-accuracy location request with a 10 s interval and 2
 * s fastest interval, and a settings request from it. ensureGpsEnabled reports true at once when
 * the GPS provider is already on; otherwise it asks the SettingsClient to check the settings,
 * reporting true on success, or on a resolvable failure launching the system dialog whose answer
 * arrives in the Activity's onActivityResult. The context passed in must be an Activity, since the
 * listeners and the resolution dialog are cast to and tied to it.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import logging.ErrorLogger2;

public class GpsSettingsHelper {
    private Context context;
    private LocationManager locationManager;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationSettingsRequest settingsRequest;
    private String tag = "GpsUtil";

    public GpsSettingsHelper(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        settingsClient = LocationServices.getSettingsClient(context);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Intervals are in milliseconds; here the request is used only to build the settings
        // check, and no updates are requested.
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow comes before the request is built, so that flag reaches settingsRequest.
        builder.setAlwaysShow(true);
        settingsRequest = builder.build();
    }

    public void ensureGpsEnabled(final SettingsCallback callback) {
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // A null callback is allowed; the result is then simply dropped.
            if (callback != null) {
                callback.onResult(true);
            }
        } else {
            // Listeners registered with an Activity are removed automatically when that Activity
            // stops, so a result arriving later is not delivered.
            settingsClient.checkLocationSettings(settingsRequest)
                    .addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                        @Override
                        public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                            // Success means the current settings already satisfy the request, so
                            // no dialog is shown.
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        }
                    })
                    .addOnFailureListener((Activity) context, new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                            // The failure is expected to be an ApiException carrying a location
                            // settings status code.
                            int statusCode = ((ApiException) exception).getStatusCode();
                            switch (statusCode) {
                                // In this case the callback is not called; the caller learns the
                                // user's choice only through onActivityResult.
                                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                    try {
                                        ResolvableApiException rae = (ResolvableApiException) exception;
                                        // The outcome is delivered to the Activity's
                                        // onActivityResult using AppConstants.locationSettingsRequestCode as the
                                        // request code, so that handler must match this code.
                                        rae.startResolutionForResult((Activity) context, AppConstants.locationSettingsRequestCode);
                                    } catch (IntentSender.SendIntentException sie) {
                                        exception.printStackTrace();
                                        ErrorLogger2.getInstance().logException(exception);
                                    }
                                    break;
                                // The user is only told by a toast and the callback is not called;
                                // any other status code is passed over without action.
                                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                    Toast.makeText(context, "Location settings are inadequate, " +
                                            "and cannot be fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        }
    }

    /**
     * Receives whether GPS is usable; the shown code calls it only with true, on the
     * already-enabled and settings-satisfied paths.
     */
    public interface SettingsCallback {
        void onResult(boolean isEnabled);
    }
}
