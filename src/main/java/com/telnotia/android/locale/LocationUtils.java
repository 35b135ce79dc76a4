/*
 * Wraps the fused location provider to deliver a single latitude/longitude pair to a
 * LocationListener and to ask the user to enable location settings. getLastKnownLocation returns
 * the cached fix, requestCurrentLocation registers a one-shot update on the main looper, and
 * requestSmartLocation reuses a fix under 60 seconds old before falling back to a fresh request.
 * Those three methods check fine and coarse location permission first and report a missing grant
 * through onLocationError. promptEnableLocation is static and needs an Activity context to show
 * the settings dialog.
 */
package com.telnotia.android.locale;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.telnotia.android.Log.Log;

public class LocationUtils {
    private static final String TAG = "LocationUtils";
    /**
     * Request code passed to startResolutionForResult; the hosting Activity's result callback
     * receives it when the settings dialog closes.
     */
    public static final int REQUEST_CHECK_SETTINGS = 354;

    private final Context context;
    private final FusedLocationProviderClient fusedLocationClient;
    /**
     * Holds the callback from the latest requestCurrentLocation call; that callback passes this
     * field to removeLocationUpdates after its first result.
     */
    private LocationCallback locationCallback;

    public LocationUtils(Context context) {
        this.context = context;
        this.fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    /**
     * If a getLastLocation task fails, neither method is called, since only success listeners are
     * attached to it.
     */
    public interface LocationListener {
        void onLocationReceived(double latitude, double longitude);
        void onLocationError(String errorMessage);
    }

    /**
     * The permission lint warning is suppressed because hasLocationPermission is checked before
     * any provider call; a null cached fix is reported through onLocationError.
     */
    @SuppressLint("MissingPermission")
    public void getLastKnownLocation(LocationListener listener) {
        if (!hasLocationPermission()) {
            listener.onLocationError("Location permission not granted.");
            return;
        }

        fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            if (location != null) {
                listener.onLocationReceived(location.getLatitude(), location.getLongitude());
            } else {
                listener.onLocationError("Last known location not available.");
            }
        });
    }

    @SuppressLint("MissingPermission")
    public void requestCurrentLocation(LocationListener listener) {
        if (!hasLocationPermission()) {
            listener.onLocationError("Location permission not granted.");
            return;
        }

        // Balanced accuracy, a 60000 ms interval and a 30000 ms fastest interval, capped at one
        // update by setNumUpdates(1).
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                .setInterval(60000)  // 1 minute
                .setFastestInterval(30000) // 30 seconds
                .setNumUpdates(1); // get 1 fresh location


        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // getLastLocation() returns the newest fix in the batch and an empty batch is
                // reported as an error; either way the callback then unregisters itself, so only
                // one result is delivered.
                if (locationResult.getLocations().size() > 0) {
                    Location location = locationResult.getLastLocation();
                    listener.onLocationReceived(location.getLatitude(), location.getLongitude());
                } else {
                    listener.onLocationError("Could not fetch location.");
                }
                // Stop after first update
                fusedLocationClient.removeLocationUpdates(locationCallback);
            }
        };

        // Looper.getMainLooper() makes the callback, and so the listener, run on the main thread.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @SuppressLint("MissingPermission")
    public void requestSmartLocation(LocationListener listener) {
        if (!hasLocationPermission()) {
            listener.onLocationError("Location permission not granted.");
            return;
        }

        fusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
            // getTime() is the fix time in epoch milliseconds: a fix 45000 ms old is reused, while
            // one 75000 ms old triggers requestCurrentLocation, which checks permission again.
            if (location != null && (System.currentTimeMillis() - location.getTime() < 60_000)) {
                // Use last known if fresh (within 60 seconds)
                listener.onLocationReceived(location.getLatitude(), location.getLongitude());
            } else {
                // Otherwise, request fresh current location
                requestCurrentLocation(listener);
            }
        });
    }

    /**
     * Both grants are required, so an app holding only coarse permission reads as having none.
     */
    private boolean hasLocationPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Only the GPS provider counts; a device with just network location enabled returns false, as
     * does a null LocationManager.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Checks whether device settings satisfy a high-accuracy request; when they are already
     * satisfied, nothing further happens.
     */
    public static void promptEnableLocation(Context context) {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        SettingsClient client = LocationServices.getSettingsClient(context);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    // All location settings are satisfied.
                } catch (ApiException exception) {
                    // Status codes other than the two below are ignored without logging.
                    switch (exception.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // The cast to Activity fails for a non-Activity context; that
                            // ClassCastException is caught and logged, so no dialog appears.
                            try {
                                // Cast to a resolvable exception.
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                // Show the dialog by calling startResolutionForResult().
                                resolvable.startResolutionForResult((Activity) context, REQUEST_CHECK_SETTINGS);
                            } catch (IntentSender.SendIntentException | ClassCastException e) {
                                Log.e(TAG,"Error while promptEnableLocation: " + e.getMessage());
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            // Location settings are not satisfied. However, we have no way to fix the
                            // settings so we won't show the dialog.
                            Log.e(TAG,"Location settings are not satisfied, and we have no way to fix the settings.");
                            break;
                    }
                }
            }
        });
    }
}
