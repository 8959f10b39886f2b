// Stand-in for Google Play services location's GeofencingRequest (play-services-location, not
// served).
package com.google.android.gms.location;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GeofencingRequest {

    public static final int INITIAL_TRIGGER_ENTER = 1;

    private final List<Geofence> geofences;
    private final int initialTrigger;

    private GeofencingRequest(final List<Geofence> geofences, final int initialTrigger) {
        this.geofences = Collections.unmodifiableList(new ArrayList<>(geofences));
        this.initialTrigger = initialTrigger;
    }

    @NonNull
    List<Geofence> getGeofences() {
        return geofences;
    }

    int getInitialTrigger() {
        return initialTrigger;
    }

    public static final class Builder {

        private final List<Geofence> geofences = new ArrayList<>();
        /**
         * Starts as enter alone, whereas the Play services builder starts with enter together with
         * dwell.
         */
        private int initialTrigger = INITIAL_TRIGGER_ENTER;

        @NonNull
        public Builder addGeofences(@NonNull final List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        @NonNull
        public Builder setInitialTrigger(final int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        /**
         * A request needs at least one geofence.
         */
        @NonNull
        public GeofencingRequest build() {
            if (geofences.isEmpty()) {
                throw new IllegalArgumentException("No geofence has been added to this request.");
            }
            return new GeofencingRequest(geofences, initialTrigger);
        }

    }

}
