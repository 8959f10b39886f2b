/*
 * Receives broadcasts and queues the intent as work for LocationJobIntentService, but only for the
 * location action, so each update is handled off the main thread.
 */
package br.com.peltelor.android.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.notify.NotificationIntents;

/**
 * Receives the location updates PendingIntent and hands the update to LocationJobIntentService.
 */
public class LocationBroadcastReceiver extends BroadcastReceiver {

    /**
     * JobIntentService ties this id to the service class, so it must stay fixed for
     * LocationJobIntentService and differ from the geofence job's 1000.
     */
    private static final int JOB_ID = 1001;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // An intent with any other action is ignored.
        if (NotificationIntents.getLocationActionName().equals(intent.getAction())) {
            JobIntentService.enqueueWork(context, LocationJobIntentService.class, JOB_ID, intent);
        }
    }

}
