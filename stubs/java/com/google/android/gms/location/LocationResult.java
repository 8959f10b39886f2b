// Stand-in for Google Play services location's LocationResult (play-services-location, not served):
// the locations travel in an intent extra as a list of android.location.Location.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private static final String EXTRA_LOCATIONS = "com.google.android.gms.location.EXTRA_LOCATION_RESULT";

    private final List<Location> locations;

    LocationResult(@NonNull final List<Location> locations) {
        this.locations = Collections.unmodifiableList(new ArrayList<>(locations));
    }

    /**
     * The result an intent carries, or null when it holds none.
     */
    @Nullable
    public static LocationResult extractResult(@NonNull final Intent intent) {
        final ArrayList<Location> locations = intent.getParcelableArrayListExtra(EXTRA_LOCATIONS);
        if (locations == null || locations.isEmpty()) {
            return null;
        }
        return new LocationResult(locations);
    }

    /**
     * The newest location, which is the list's last.
     */
    @NonNull
    public Location getLastLocation() {
        return locations.get(locations.size() - 1);
    }

    void putInto(@NonNull final Intent intent) {
        intent.putParcelableArrayListExtra(EXTRA_LOCATIONS, new ArrayList<>(locations));
    }

}
