// Stand-in for Google Play services location's LocationServices (play-services-location, not
// served): its clients take locations from the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import androidx.annotation.NonNull;

public class LocationServices {

    private LocationServices() {
    }

    @NonNull
    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull final Context context) {
        return new FusedLocationProviderClient(context);
    }

    @NonNull
    public static GeofencingClient getGeofencingClient(@NonNull final Context context) {
        return new GeofencingClient(context);
    }

}
