// Stand-in for Google Play services location's FusedLocationProviderClient (play-services-location,
// not served): the last location is the platform's newest last known one, and location updates
// come from the platform's GPS provider and go to the request's PendingIntent as a LocationResult.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /**
     * One platform listener per PendingIntent, kept for this process; a new request with the same
     * PendingIntent replaces the earlier one.
     */
    private static final Map<PendingIntent, LocationListener> listeners = new HashMap<>();
    private static final Map<PendingIntent, LocationManager> managers = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(@NonNull final Context context) {
        this.context = context.getApplicationContext();
    }

    @NonNull
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(lastKnownLocation(context));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    @NonNull
    public Task<Void> requestLocationUpdates(@NonNull final LocationRequest request,
                                             @NonNull final PendingIntent pendingIntent) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final LocationListener listener = location -> deliver(pendingIntent, location);
        synchronized (listeners) {
            removeUpdates(pendingIntent);
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getFastestInterval(),
                        request.getSmallestDisplacement(), listener, Looper.getMainLooper());
            } catch (SecurityException | IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            listeners.put(pendingIntent, listener);
            managers.put(pendingIntent, locationManager);
        }
        return Tasks.forResult(null);
    }

    private void deliver(final PendingIntent pendingIntent, final Location location) {
        final Intent fillInIntent = new Intent();
        new LocationResult(Collections.singletonList(location)).putInto(fillInIntent);
        try {
            pendingIntent.send(context, 0, fillInIntent);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent takes no more updates.
            synchronized (listeners) {
                removeUpdates(pendingIntent);
            }
        }
    }

    private static void removeUpdates(final PendingIntent pendingIntent) {
        final LocationListener listener = listeners.remove(pendingIntent);
        final LocationManager locationManager = managers.remove(pendingIntent);
        if (listener != null && locationManager != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * The newest of the last known locations of the platform's enabled providers, or null when
     * there is none.
     */
    @Nullable
    static Location lastKnownLocation(@NonNull final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            final Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

}
