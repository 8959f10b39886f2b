/*
 * Runs as a background job that replaces the app's registered geofences with up to 100 circles
 * around the stations nearest a location passed in the job's transient extras. onRunJob checks
 * location permission, then requestGeofences removes the earlier geofences tied to the shared
 * pending intent. On success, saveGeofences fetches the station list over the network, sorts it by
 * distance, registers the new geofences and stores each one's name and acronym in private
 * preferences. These steps are asynchronous, so the job thread waits on a one-shot latch that each
 * success or failure path counts down, then reads the success flag to choose its result.
 */
package app.geofence;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.evernote.android.job.Job;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.api.NetworkFactory;
import app.api.Station;
import app.notify.NotificationIntents;

import notification.GeofenceNotifier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class GeofenceJob extends Job {

    /**
     * Shared Crashlytics instance that records the exception from each failure path.
     */
    private static final FirebaseCrashlytics LOG = FirebaseCrashlytics.getInstance();

    /**
     * Released once by whichever callback ends the chain; onRunJob waits on it, so any new path
     * must also count it down or the job thread stays blocked.
     */
    private final CountDownLatch latch = new CountDownLatch(1);

    /**
     * Set only after the geofences are added and the preferences are applied; it is written on a
     * callback thread and read after the latch releases.
     */
    private boolean success = false;

    /**
     * Removing before adding keeps geofences from an earlier run from lingering; if removal fails,
     * the run ends without fetching stations.
     */
    private void requestGeofences(final Context context, final Location location) {
        final GeofencingClient client = LocationServices.getGeofencingClient(context);
        final PendingIntent pendingIntent = NotificationIntents.getGeofencePendingIntent(context);
        final Task<Void> task = client.removeGeofences(pendingIntent);
        task.addOnSuccessListener(v -> saveGeofences(context, location, client, v));
        task.addOnFailureListener(this::onError);
    }

    private void saveGeofences(final Context context, final Location location, final GeofencingClient client, final Void v) {
        final Call<List<Station>> call = NetworkFactory.getApiService(context).getStations();
        call.enqueue(new Callback<List<Station>>() {

            private void onSaveSuccess(final SharedPreferences.Editor editor, final Void v) {
                // Preferences are applied only after the platform accepts the geofences, so the
                // stored entries match the registered ones.
                success = true;
                editor.apply();
                latch.countDown();
            }

            private void onSaveError(final Exception exception) {
                LOG.recordException(exception);
                latch.countDown();
            }

            @Override
            public void onResponse(final Call<List<Station>> call, final Response<List<Station>> response) {
                final List<Station> list = response.body();
                // A null body ends the run with success still false, so onRunJob returns
                // RESCHEDULE.
                if (list == null) {
                    latch.countDown();
                    return;
                }
                final List<Station> stations = Collections.unmodifiableList(list);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    GeofenceNotifier.createChannels(context, stations);
                }
                final List<Location> locations = new LinkedList<Location>();
                for (Station station : stations) {
                    // The station code is carried as the Location provider string so it can later
                    // become the prefix of the request id.
                    final Location sourceLocation = new Location(String.valueOf(station.getCode()));
                    sourceLocation.setLatitude(station.getLatitude());
                    sourceLocation.setLongitude(station.getLongitude());
                    final Bundle bundle = new Bundle();
                    bundle.putString("nome", station.getName());
                    bundle.putString("sigla", station.getAcronym());
                    sourceLocation.setExtras(bundle);
                    locations.add(sourceLocation);
                }
                // Nearest first: stations 120 m and 950 m away compare as -830, so the 100-item
                // cut below keeps the closest ones.
                Collections.sort(locations, (o1, o2) -> (int) (o1.distanceTo(location) - o2.distanceTo(location)));
                final SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + ".GEOFENCES", Context.MODE_PRIVATE).edit();
                // Clearing drops entries from previous runs, whose random ids no longer belong to
                // any registered geofence.
                editor.clear();
                final List<Geofence> geofences = new LinkedList<>();
                for (Location sourceLocation : locations) {
                    final Geofence.Builder geofenceBuilder = new Geofence.Builder();
                    // Circle of 300 metres around the station.
                    geofenceBuilder.setCircularRegion(sourceLocation.getLatitude(), sourceLocation.getLongitude(), 300.0F);
                    geofenceBuilder.setExpirationDuration(Geofence.NEVER_EXPIRE);
                    // A fresh id per run links the two stores: the request id is code~uuid, and
                    // the preference keys are uuid~nome and uuid~sigla.
                    final String geofenceId = UUID.randomUUID().toString();
                    geofenceBuilder.setRequestId(sourceLocation.getProvider() + "~" + geofenceId);
                    geofenceBuilder.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER);
                    geofences.add(geofenceBuilder.build());
                    final Bundle bundle = sourceLocation.getExtras();
                    editor.putString(geofenceId + "~nome", bundle.getString("nome"));
                    editor.putString(geofenceId + "~sigla", bundle.getString("sigla"));
                    // The check comes after the geofence and its preferences are added, so exactly
                    // 100 are kept when more stations exist.
                    if (geofences.size() >= 100) {
                        break;
                    }
                }
                final GeofencingRequest.Builder geofencingRequestBuilder = new GeofencingRequest.Builder();
                geofencingRequestBuilder.addGeofences(geofences);
                // Fires an enter event at once for geofences the device is already inside when
                // they are added.
                geofencingRequestBuilder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
                final GeofencingRequest geofencingRequest = geofencingRequestBuilder.build();
                final Task<Void> task = client.addGeofences(geofencingRequest, NotificationIntents.getGeofencePendingIntent(context));
                task.addOnSuccessListener(v -> onSaveSuccess(editor, v));
                task.addOnFailureListener(this::onSaveError);
            }

            @Override
            public void onFailure(final Call<List<Station>> call, final Throwable throwable) {
                // A network failure leaves success false, so the job reschedules.
                LOG.recordException(throwable);
                latch.countDown();
            }
        });
    }

    /**
     * Called when removing the old geofences fails; it releases the latch with success false.
     */
    private void onError(final Exception exception) {
        LOG.recordException(exception);
        latch.countDown();
    }

    @Override
    protected Result onRunJob(final Params params) {
        final Context context = getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return Result.RESCHEDULE;
            }
        } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return Result.RESCHEDULE;
        }
        final Bundle bundle = params.getTransientExtras();
        final Location location = bundle.getParcelable("location");
        // A missing location returns FAILURE rather than RESCHEDULE, and no network or geofence
        // work starts.
        if (location == null) {
            return Result.FAILURE;
        }
        requestGeofences(context, location);

        try {
            // Blocks until the asynchronous chain finishes; an interrupt is logged and also leads
            // to RESCHEDULE.
            latch.await();
            if (success) {
                return Result.SUCCESS;
            }
        } catch (InterruptedException exception) {
            LOG.recordException(exception);
        }
        return Result.RESCHEDULE;
    }
}
