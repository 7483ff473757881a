/*
 * Gives a one-shot device position read through the Android LocationManager. Construction calls
 * requestLocation, which checks whether the network and GPS providers are on, registers this
 * object for updates from the enabled providers, and copies the last known fix into lastLocation,
 * latitude and longitude. The network provider is tried first; GPS is queried only when the
 * network gave no last known location. The first update received unregisters the listener and is
 * not stored, so the coordinates come only from last known locations.
 */
package app.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

public class GpsLocationService extends Service implements LocationListener {

    private final Context context;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    Location lastLocation;
    double latitude;
    double longitude;
    protected LocationManager locationManager;
    /**
     * True once either provider was reported enabled; it says nothing about whether a fix was
     * actually found.
     */
    boolean locationAvailable = false;

    /**
     * Building the object immediately registers for updates (removed again at the first fix) and
     * reads a last known location, so the caller's Context must already be usable here.
     */
    public GpsLocationService(Context context) {
        this.context = context;
        requestLocation();
    }

    public boolean isLocationAvailable() {
        return locationAvailable;
    }

    public double getLatitude() {
        // Falls back to the cached field, which stays 0.0 until a last known location has been
        // read.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }

    //поиск местоположения пользователя и возвращение обрабатываемого местоположения
    public Location requestLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // getting GPS status
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // getting network status
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is registered and the method returns null, leaving
            // locationAvailable false.
            if (gpsEnabled || networkEnabled) {
                locationAvailable = true;
                if (networkEnabled) {
                    // Asks for network updates at most every 60000 ms or 10 m of movement; the
                    // listener removes itself at the first one.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);

                    Log.d("Network", "Network");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                // If GPS enabled, get lat/long using GPS Services
                if (gpsEnabled) {
                    // GPS is consulted only when the network provider gave no cached fix, so a
                    // network position takes precedence.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        Log.d("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, is
            // printed and the method returns whatever lastLocation held by then.
            e.printStackTrace();
        }
        return lastLocation;
    }


    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stops all updates from every provider after the first callback; the new location itself
        // is not kept.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }
}
