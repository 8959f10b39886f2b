// Stand-in for Google Play services location's GeofencingEvent (play-services-location, not
// served): reads back the transition and triggering geofences that GeofencingClient put into the
// PendingIntent's fill-in intent.
package com.google.android.gms.location;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.EXTRA_TRIGGERING_GEOFENCES";

    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(final int transition, final List<Geofence> triggeringGeofences) {
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    @Nullable
    public static GeofencingEvent fromIntent(@Nullable final Intent intent) {
        if (intent == null) {
            return null;
        }
        final ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra(EXTRA_GEOFENCES);
        List<Geofence> geofences = null;
        if (bundles != null) {
            geofences = new ArrayList<>();
            for (Bundle bundle : bundles) {
                geofences.add(Geofence.fromBundle(bundle));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    /**
     * True when the intent carries no geofencing event.
     */
    public boolean hasError() {
        // Here an intent with no transition or no geofences counts as an error. The Play services
        // class judges errors only by an error code extra, so such an intent gives false there.
        return transition == -1 || triggeringGeofences == null;
    }

    /**
     * The transition, or -1 when the intent carries none.
     */
    public int getGeofenceTransition() {
        return transition;
    }

    @Nullable
    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    static void putInto(@NonNull final Intent intent, final int transition, @NonNull final List<Geofence> geofences) {
        final ArrayList<Bundle> bundles = new ArrayList<>();
        for (Geofence geofence : geofences) {
            bundles.add(geofence.toBundle());
        }
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putParcelableArrayListExtra(EXTRA_GEOFENCES, bundles);
    }

}
