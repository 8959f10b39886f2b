// Stand-in for Google Play services location's LocationRequest (play-services-location, not served).
package com.google.android.gms.location;

import androidx.annotation.NonNull;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    /**
     * Fields start at zero here, whereas Play services starts with balanced priority, a one-hour
     * interval and a ten-minute fastest interval.
     */
    private long interval;
    private long fastestInterval;
    private int priority;
    private float smallestDisplacement;

    private LocationRequest() {
    }

    @NonNull
    public static LocationRequest create() {
        return new LocationRequest();
    }

    @NonNull
    public LocationRequest setInterval(final long millis) {
        interval = millis;
        return this;
    }

    @NonNull
    public LocationRequest setFastestInterval(final long millis) {
        fastestInterval = millis;
        return this;
    }

    @NonNull
    public LocationRequest setPriority(final int priority) {
        this.priority = priority;
        return this;
    }

    @NonNull
    public LocationRequest setSmallestDisplacement(final float meters) {
        smallestDisplacement = meters;
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }

    float getSmallestDisplacement() {
        return smallestDisplacement;
    }

}
