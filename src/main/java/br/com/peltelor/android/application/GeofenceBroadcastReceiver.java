/*
 * Receives broadcasts and queues the intent as work for GeofenceJobIntentService, but only for the
 * geofence action, so the event is handled off the main thread.
 */
package br.com.peltelor.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.notify.NotificationIntents;

/**
 * Receives the geofence PendingIntent and hands the event to GeofenceJobIntentService.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver {

    /**
     * JobIntentService ties this id to the service class, so it must stay the same on every
     * enqueue to GeofenceJobIntentService.
     */
    private static final int JOB_ID = 1000;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // An intent with any other action is ignored.
        if (NotificationIntents.getGeofenceActionName().equals(intent.getAction())) {
            JobIntentService.enqueueWork(context, GeofenceJobIntentService.class, JOB_ID, intent);
        }
    }

}
