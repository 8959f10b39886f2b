/*
 * Receives fused location results by intent and passes the most recent location to a GeofenceJob.
 * The job is scheduled to start immediately and is retried with exponential backoff starting at
 * one minute.
 */
package br.com.peltelor.android.application;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.evernote.android.job.JobRequest;
import com.google.android.gms.location.LocationResult;

public class LocationJobIntentService extends JobIntentService {

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        final LocationResult result = LocationResult.extractResult(intent);
        // Intents that carry no location result are ignored.
        if (result != null) {
            final Location location = result.getLastLocation();
            final Bundle bundle = new Bundle();
            bundle.putParcelable("location", location);
            final JobRequest.Builder builder = new JobRequest.Builder("GeofenceJob");
            builder.setBackoffCriteria(60000L, JobRequest.BackoffPolicy.EXPONENTIAL);
            // Transient extras are kept in memory with the request rather than persisted with the
            // job.
            builder.setTransientExtras(bundle);
            // Replaces any pending request with the same tag, so only the newest location is
            // processed.
            builder.setUpdateCurrent(true);
            builder.startNow();
            builder.build().schedule();
        }
    }

}
