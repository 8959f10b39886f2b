package app.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.evernote.android.job.Job;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.api.NetworkFactory;
import app.api.Station;
import app.notify.NotificationIntents;

import g5.i_2;

import hb.d_2;
import hb.t_2;

import notification.GeofenceNotifier;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

public class GeofenceJob extends Job {

    private static final FirebaseCrashlytics LOG = FirebaseCrashlytics.getInstance();

    private final CountDownLatch latch = new CountDownLatch(1);

    private boolean success = false;

    private void requestGeofences(final Context context, final Location location) {
        final y4.c_2 client = y4.f_2.c(context);
        final PendingIntent pendingIntent = NotificationIntents.getGeofencePendingIntent(context);
        final i_2<Void> task = client.m(pendingIntent);
        // Stations are fetched only after this task succeeds; on failure onError releases the
        // latch instead.
        task.f(v -> saveGeofences(context, location, client, v));
        task.d(this::onError);
    }

    private void saveGeofences(final Context context, final Location location, final y4.c_2 client, final Void v) {
        final hb.b_2<List<Station>> call = NetworkFactory.getApiService(context).getStations();
        call.I(new d_2<List<Station>>() {

            private void onSaveSuccess(final SharedPreferences.Editor editor, final Void v) {
                // This is the only place success is set; every other path makes onRunJob
                // reschedule.
                success = true;
                editor.apply();
                latch.countDown();
            }

            private void onSaveError(final Exception exception) {
                LOG.recordException(exception);
                latch.countDown();
            }

            @Override
            public void a(final hb.b_2<List<Station>> call, final t_2<List<Station>> response) {
                final List<Station> list = response.a();
                // A missing body releases the latch without success, so the job reschedules.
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
                    final Location sourceLocation = new Location(String.valueOf(station.getCode()));
                    sourceLocation.setLatitude(station.getLatitude());
                    sourceLocation.setLongitude(station.getLongitude());
                    final Bundle bundle = new Bundle();
                    bundle.putString("nome", station.getName());
                    bundle.putString("sigla", station.getAcronym());
                    sourceLocation.setExtras(bundle);
                    locations.add(sourceLocation);
                }
                // Nearest station first, so the 100 cap keeps the closest ones. Casting to int
                // truncates, so 120.7 m versus 120.2 m gives 0 and counts as equal.
                Collections.sort(locations, (o1, o2) -> (int) (o1.distanceTo(location) - o2.distanceTo(location)));
                // Cleared names are only written by apply() once registration succeeds, so a
                // failed attempt leaves the previous entries in place.
                final SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName() + ".GEOFENCES", Context.MODE_PRIVATE).edit();
                editor.clear();
                final List<y4.b_2> geofences = new LinkedList<>();
                for (Location sourceLocation : locations) {
                    final y4.b_2.a_2 geofenceBuilder = new y4.b_2.a_2();
                    geofenceBuilder.b(sourceLocation.getLatitude(), sourceLocation.getLongitude(), 300.0F);
                    // never expires
                    geofenceBuilder.c(-1L);
                    final String geofenceId = UUID.randomUUID().toString();
                    // The provider string holds the station code, so the ID reads "code~uuid"; the
                    // uuid part keys the stored names.
                    geofenceBuilder.d(sourceLocation.getProvider() + "~" + geofenceId);
                    // enter transition
                    geofenceBuilder.e(1);
                    geofences.add(geofenceBuilder.a());
                    final Bundle bundle = sourceLocation.getExtras();
                    editor.putString(geofenceId + "~nome", bundle.getString("nome"));
                    editor.putString(geofenceId + "~sigla", bundle.getString("sigla"));
                    // Checked after this station's names are stored, so exactly 100 geofences and
                    // their prefs entries are kept.
                    if (geofences.size() >= 100) {
                        break;
                    }
                }
                final y4.e_2.a_2 geofencingRequestBuilder = new y4.e_2.a_2();
                geofencingRequestBuilder.b(geofences);
                // initial trigger on enter
                geofencingRequestBuilder.d(1);
                final y4.e_2 geofencingRequest = geofencingRequestBuilder.c();
                final i_2<Void> task = client.l(geofencingRequest, NotificationIntents.getGeofencePendingIntent(context));
                task.f(v -> onSaveSuccess(editor, v));
                task.d(this::onSaveError);
            }

            @Override
            public void b(final hb.b_2<List<Station>> call, final Throwable throwable) {
                LOG.recordException(throwable);
                latch.countDown();
            }
        });
    }

    private void onError(final Exception exception) {
        LOG.recordException(exception);
        latch.countDown();
    }

    @Override
    protected Result onRunJob(final Params params) {
        final Context context = getContext();
        // From Q on, background location is required; earlier versions check fine location.
        // Without it the job retries later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                return Result.RESCHEDULE;
            }
        } else if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return Result.RESCHEDULE;
        }
        final Bundle bundle = params.getTransientExtras();
        final Location location = bundle.getParcelable("location");
        // Without a location there is nothing to sort by, so this fails rather than rescheduling.
        if (location == null) {
            return Result.FAILURE;
        }
        requestGeofences(context, location);

        try {
            // Blocks until a callback releases the latch; every callback path must count down
            // once, or this wait never returns.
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
