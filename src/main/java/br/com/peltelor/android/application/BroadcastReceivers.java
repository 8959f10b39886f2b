/*
 * Starts periodic low-power location updates, which are delivered to a PendingIntent from
 * NotificationIntents. It restarts them after the device boots or the app package is replaced,
 * because location requests do not survive those events. Other code may call the static starter
 * directly; the receiver is the path taken on those two system broadcasts.
 */
package br.com.peltelor.android.application;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.notify.NotificationIntents;

public class BroadcastReceivers extends BroadcastReceiver {

    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    public static void startLocationUpdates(final Context context) {
        // From Android 10 (Q), updates delivered while the app is in the background need the
        // background location permission; before that, fine location is enough. Without the needed
        // permission the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ?
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED :
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            final FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(context);
            final LocationRequest locationRequest = LocationRequest.create();
            // Updates come at most once a minute and aim for once an hour. They arrive only after
            // the device has moved at least 3000 m, at balanced power accuracy.
            locationRequest.setFastestInterval(60000L);
            locationRequest.setInterval(3600000L);
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            locationRequest.setSmallestDisplacement(3000.0F);
            // A failed request, for example when permission is revoked between the check and the
            // request, is only reported to Crashlytics.
            locationClient.requestLocationUpdates(locationRequest, NotificationIntents.getLocationPendingIntent(context))
                    .addOnFailureListener(crashlytics::recordException);
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // A null action or any other action is ignored.
        if (action != null && (action.equals(Intent.ACTION_BOOT_COMPLETED) ||
                action.equals(Intent.ACTION_MY_PACKAGE_REPLACED))) {
            startLocationUpdates(context);
        }
    }

}
