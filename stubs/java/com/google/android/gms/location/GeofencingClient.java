// Stand-in for Google Play services location's GeofencingClient (play-services-location, not
// served): it keeps each PendingIntent's circular geofences for this process, follows the
// platform's LocationManager, and sends an enter transition with the geofences entered to that
// PendingIntent, which GeofencingEvent.fromIntent reads back.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    /**
     * Geofences live only in this static map, so they end with the app's process, whereas Play
     * services keeps them until they are removed or expire.
     */
    private static final Map<PendingIntent, Registration> registrations = new HashMap<>();

    private final Context context;

    GeofencingClient(@NonNull final Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Adds the request's geofences to those of the PendingIntent; one with the same request id
     * replaces the earlier one. With the initial enter trigger, geofences that already hold the
     * last known location are entered at once.
     */
    @NonNull
    public Task<Void> addGeofences(@NonNull final GeofencingRequest request, @NonNull final PendingIntent pendingIntent) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final Registration registration;
        synchronized (registrations) {
            final Registration existing = registrations.get(pendingIntent);
            registration = existing != null ? existing : new Registration(context, pendingIntent);
            try {
                registration.listen(locationManager);
            } catch (SecurityException | IllegalArgumentException e) {
                registrations.remove(pendingIntent);
                registration.stop();
                return Tasks.forException(e);
            }
            registrations.put(pendingIntent, registration);
            final boolean initialEnter = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0;
            // No count limit is checked here, while Play services refuses more than 100 active
            // geofences per app.
            registration.add(request.getGeofences(), initialEnter);
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                final Location location = FusedLocationProviderClient.lastKnownLocation(context);
                if (location != null) {
                    registration.onLocation(location);
                }
            } catch (SecurityException e) {
                // Without the permission there is no last location to start from.
            }
        });
        return Tasks.forResult(null);
    }

    /**
     * Drops every geofence of the PendingIntent.
     */
    @NonNull
    public Task<Void> removeGeofences(@NonNull final PendingIntent pendingIntent) {
        synchronized (registrations) {
            final Registration registration = registrations.remove(pendingIntent);
            if (registration != null) {
                registration.stop();
            }
        }
        return Tasks.forResult(null);
    }

    private static final class Entry {

        final Geofence geofence;
        final long expiresAt;
        final boolean initialEnter;
        /**
         * Whether the last location was inside; null until a location is known.
         */
        Boolean inside;

        Entry(final Geofence geofence, final boolean initialEnter) {
            this.geofence = geofence;
            final long duration = geofence.getExpirationDuration();
            this.expiresAt = duration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + duration;
            this.initialEnter = initialEnter;
        }

    }

    private static final class Registration {

        private final Context context;
        private final PendingIntent pendingIntent;
        private final Map<String, Entry> entries = new LinkedHashMap<>();
        private final List<LocationListener> listeners = new ArrayList<>();
        private LocationManager locationManager;

        Registration(final Context context, final PendingIntent pendingIntent) {
            this.context = context;
            this.pendingIntent = pendingIntent;
        }

        /**
         * Listens to every platform provider but the passive one, once per LocationManager.
         */
        void listen(final LocationManager locationManager) {
            if (locationManager == this.locationManager) {
                return;
            }
            stop();
            for (String provider : locationManager.getAllProviders()) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    final LocationListener listener = this::onLocation;
                    locationManager.requestLocationUpdates(provider, 0L, 0.0F, listener, Looper.getMainLooper());
                    listeners.add(listener);
                }
            }
            this.locationManager = locationManager;
        }

        void stop() {
            if (locationManager != null) {
                for (LocationListener listener : listeners) {
                    locationManager.removeUpdates(listener);
                }
            }
            listeners.clear();
            locationManager = null;
        }

        synchronized void add(final List<Geofence> geofences, final boolean initialEnter) {
            for (Geofence geofence : geofences) {
                entries.put(geofence.getRequestId(), new Entry(geofence, initialEnter));
            }
        }

        /**
         * Sends an enter transition for the geofences that this location enters: from outside, or
         * from an unknown state under the initial enter trigger.
         */
        void onLocation(@NonNull final Location location) {
            synchronized (registrations) {
                if (registrations.get(pendingIntent) != this) {
                    return;
                }
            }
            final List<Geofence> entered = new ArrayList<>();
            synchronized (this) {
                final long now = SystemClock.elapsedRealtime();
                final Iterator<Entry> iterator = entries.values().iterator();
                while (iterator.hasNext()) {
                    final Entry entry = iterator.next();
                    if (entry.expiresAt <= now) {
                        iterator.remove();
                        continue;
                    }
                    final Geofence geofence = entry.geofence;
                    final float[] distance = new float[1];
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            geofence.getLatitude(), geofence.getLongitude(), distance);
                    final boolean inside = distance[0] <= geofence.getRadius();
                    final boolean wasOutside = entry.inside != null ? !entry.inside : entry.initialEnter;
                    // Only enter transitions are ever sent; the exit and dwell transitions that
                    // Play services also reports never fire here.
                    if (inside && wasOutside &&
                            (geofence.getTransitionTypes() & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                        entered.add(geofence);
                    }
                    entry.inside = inside;
                }
            }
            if (!entered.isEmpty()) {
                final Intent fillInIntent = new Intent();
                GeofencingEvent.putInto(fillInIntent, Geofence.GEOFENCE_TRANSITION_ENTER, entered);
                try {
                    pendingIntent.send(context, 0, fillInIntent);
                } catch (PendingIntent.CanceledException e) {
                    // A cancelled PendingIntent loses its geofences.
                    synchronized (registrations) {
                        if (registrations.get(pendingIntent) == this) {
                            registrations.remove(pendingIntent);
                            stop();
                        }
                    }
                }
            }
        }

    }

}
