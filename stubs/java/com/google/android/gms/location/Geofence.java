// Stand-in for Google Play services location's Geofence (play-services-location, not served): a
// circular region; it crosses an intent as a Bundle of its fields.
package com.google.android.gms.location;

import android.os.Bundle;

import androidx.annotation.NonNull;

public final class Geofence {

    public static final int GEOFENCE_TRANSITION_ENTER = 1;
    public static final long NEVER_EXPIRE = -1L;

    private final String requestId;
    private final double latitude;
    private final double longitude;
    private final float radius;
    private final long expirationDuration;
    private final int transitionTypes;

    private Geofence(final String requestId, final double latitude, final double longitude, final float radius,
                     final long expirationDuration, final int transitionTypes) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.expirationDuration = expirationDuration;
        this.transitionTypes = transitionTypes;
    }

    @NonNull
    public String getRequestId() {
        return requestId;
    }

    double getLatitude() {
        return latitude;
    }

    double getLongitude() {
        return longitude;
    }

    float getRadius() {
        return radius;
    }

    long getExpirationDuration() {
        return expirationDuration;
    }

    int getTransitionTypes() {
        return transitionTypes;
    }

    @NonNull
    Bundle toBundle() {
        final Bundle bundle = new Bundle();
        bundle.putString("requestId", requestId);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putFloat("radius", radius);
        bundle.putLong("expirationDuration", expirationDuration);
        bundle.putInt("transitionTypes", transitionTypes);
        return bundle;
    }

    @NonNull
    static Geofence fromBundle(@NonNull final Bundle bundle) {
        return new Geofence(bundle.getString("requestId"), bundle.getDouble("latitude"),
                bundle.getDouble("longitude"), bundle.getFloat("radius"),
                bundle.getLong("expirationDuration"), bundle.getInt("transitionTypes"));
    }

    public static final class Builder {

        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private long expirationDuration;
        private int transitionTypes;

        @NonNull
        public Builder setCircularRegion(final double latitude, final double longitude, final float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        @NonNull
        public Builder setExpirationDuration(final long durationMillis) {
            expirationDuration = durationMillis;
            return this;
        }

        @NonNull
        public Builder setRequestId(@NonNull final String requestId) {
            this.requestId = requestId;
            return this;
        }

        @NonNull
        public Builder setTransitionTypes(final int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds with whatever was set: an unset request id gives null from getRequestId, and an
         * unset expiration of 0 makes the client drop the geofence at its first location. The Play
         * services builder instead throws IllegalArgumentException when the request id, region,
         * transition types or expiration duration are unset.
         */
        @NonNull
        public Geofence build() {
            return new Geofence(requestId, latitude, longitude, radius, expirationDuration, transitionTypes);
        }

    }

}
