/*
 * Handles geofence transition events. On entering one or more geofences, it fetches the current
 * status list from the API. For each triggering geofence, it shows a notification for every status
 * whose code matches the geofence's code. A geofence request id carries that code and a key into a
 * private preferences file holding the name and abbreviation. The network call is asynchronous, so
 * the worker thread blocks on a latch until one of the callbacks runs.
 */
package br.com.peltelor.android.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import app.api.StatusApi;
import app.api.NetworkFactory;
import app.api.Status;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import notification.GeofenceNotifier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GeofenceJobIntentService extends JobIntentService {

    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // Errors, and any transition other than ENTER, end the work without a network call.
        if (geofencingEvent.hasError()) {
            return;
        }
        if (geofencingEvent.getGeofenceTransition() != Geofence.GEOFENCE_TRANSITION_ENTER) {
            return;
        }
        // Captured so the callback thread can read it later.
        final List<Geofence> geofenceList = Collections.unmodifiableList(geofencingEvent.getTriggeringGeofences());
        final StatusApi apiService = NetworkFactory.getApiService(this);
        final Call<List<Status>> call = apiService.getStatuses();
        // onHandleWork must not return before the callback runs, since JobIntentService treats a
        // return as finished work. Each work item gets its own latch.
        final CountDownLatch completionLatch = new CountDownLatch(1);
        call.enqueue(new Callback<List<Status>>() {
            @Override
            public void onResponse(Call<List<Status>> call, Response<List<Status>> response) {
                final List<Status> body = response.body();
                if (body != null) {
                    final List<Status> statusList = Collections.unmodifiableList(body);
                    // A missing preferences entry yields a null name or abbreviation, which is
                    // passed to the notifier unchanged.
                    final SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() +
                            ".GEOFENCES", Context.MODE_PRIVATE);
                    for (Geofence geofence : geofenceList) {
                        // Request ids have the form "<code>~<id>"
                        final String[] codeAndId = geofence.getRequestId().split("~");
                        // Example: request id "12~abc" gives code 12 and id "abc", so the keys
                        // read are "abc~nome" and "abc~sigla".
                        final Long code = Long.valueOf(codeAndId[0]);
                        final String id = codeAndId[1];
                        final String name = sharedPreferences.getString(id + "~nome", null);
                        final String abbreviation = sharedPreferences.getString(id + "~sigla", null);
                        // Each matching status gets its own notification, so several statuses with
                        // the same code produce several notifications for one geofence.
                        for (Status status : statusList) {
                            if (code.equals(status.getCode())) {
                                GeofenceNotifier.showGeofenceNotification(GeofenceJobIntentService.
                                        this, name, abbreviation, status);
                            }
                        }
                    }
                }
                // Counted down on every response, including one with a null body, so the waiting
                // worker is always released.
                completionLatch.countDown();
            }

            @Override
            public void onFailure(Call<List<Status>> call, Throwable e) {
                crashlytics.recordException(e);
                completionLatch.countDown();
            }
        });
        try {
            // If the wait is interrupted, the exception is recorded and the method returns, ending
            // the work before the call completes.
            completionLatch.await();
        } catch (InterruptedException e) {
            crashlytics.recordException(e);
        }
    }

}
