/*
 * Tests the location features in three parts. The first is the permission dialogs MainActivity
 * shows before it starts location updates. The second is the boot and package-replaced broadcasts
 * that restart those updates. The third is the chain from location and geofence broadcasts to the
 * work they start. A location update broadcast is handed to LocationJobIntentService, which
 * schedules a GeofenceJob carrying the location. Running that job stores station geofences in the
 * GEOFENCES preferences. A geofence broadcast is handed to GeofenceJobIntentService, which posts a
 * notification for each line of the station entered. Each test installs providers and cancels any
 * GeofenceJob requests left by earlier tests.
 */
package br.com.peltelor.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static br.com.peltelor.android.TestApp.runJob;
import static br.com.peltelor.android.TestApp.runWork;
import static br.com.peltelor.android.TestApp.withSdk;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.peltelor.android.activity.MainActivity;
import br.com.peltelor.android.application.BroadcastReceivers;
import br.com.peltelor.android.application.GeofenceJobIntentService;
import br.com.peltelor.android.application.LocationJobIntentService;

import app.api.Status;
import app.notify.NotificationIntents;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.google.android.gms.location.LocationResult;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String BACKGROUND = Manifest.permission.ACCESS_BACKGROUND_LOCATION;

    private Application app;

    @BeforeClass
    public static void startServer() {
        // Only started here; the tests reach it again through TestApp.server() to inject failures.
        TestApp.server();
    }

    @Before
    public void setUp() throws Exception {
        TestApp.installProviders();
        app = RuntimeEnvironment.getApplication();
        // A new process: no work enqueuer or job left from an earlier test.
        JobManager.instance().cancelAllForTag("GeofenceJob");
    }

    @Test
    public void dialogsAskForFineThenBackgroundLocationThenStartUpdates() {
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(app.getString(R.string.ctf_geolocation_permission_description), click(R.string.ctf_i_want_it));
        answer(controller.get(), FINE);
        // Once fine is granted, a second dialog explains background location, and no updates start
        // before it is granted.
        assertEquals(backgroundMessage(), click(R.string.ctf_ok));
        assertTrue(listeners().isEmpty());
        answer(controller.get(), BACKGROUND);
        // With both granted, a simulated fix must reach LocationJobIntentService.
        locate(-23.5362, -46.6334);
        controller.pause().stop().destroy();
    }

    @Test
    public void grantedLocationStartsUpdatesWithoutDialog() {
        shadowOf(app).grantPermissions(FINE, BACKGROUND);
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        locate(-23.5503, -46.6339);
    }

    @Test
    public void androidTenAsksForFineAndBackgroundTogether() {
        // On SDK 29 one request asks for both permissions at once, unlike the two steps on the
        // default SDK.
        final ActivityController<MainActivity> controller = withSdk(29, () -> Robolectric.buildActivity(MainActivity.class).setup());
        click(R.string.ctf_i_want_it);
        assertArrayEquals(new String[]{FINE, BACKGROUND}, shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);
        controller.pause().stop().destroy();
    }

    @Test
    public void notNowHidesTheDialogsForAnHour() {
        final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".PERMISSIONS", 0);
        final long before = System.currentTimeMillis();
        start();
        assertEquals(app.getString(R.string.ctf_geolocation_permission_description), click(R.string.ctf_not_now));
        final long notNow = prefs.getLong("not_now_timestamp", -1);
        assertTrue(notNow >= before);
        // 3,540,000 ms is 59 minutes, still inside the hour, so this start adds no dialog and the
        // count stays at 1.
        prefs.edit().putLong("not_now_timestamp", notNow - 3_540_000L).commit();
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // 3,600,000 ms is a full hour, so dialogs return; with fine granted, the next one is the
        // background dialog.
        prefs.edit().putLong("not_now_timestamp", notNow - 3_600_000L).commit();
        shadowOf(app).grantPermissions(FINE);
        start();
        assertEquals(backgroundMessage(), click(R.string.ctf_not_now));
        // Choosing "not now" again moves the timestamp forward.
        assertTrue(prefs.getLong("not_now_timestamp", -1) >= notNow);
    }

    @Test
    public void bootAndPackageReplacedRequestUpdatesWithThePermission() {
        // With no permission the boot broadcast starts nothing; with fine alone on the default SDK
        // it still starts nothing.
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        shadowOf(app).grantPermissions(FINE);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(listeners().isEmpty());
        // On SDK 28 fine alone is enough, so the package-replaced broadcast registers one
        // listener.
        withSdk(28, () -> broadcast(Intent.ACTION_MY_PACKAGE_REPLACED));
        final List<LocationListener> before = listeners();
        assertEquals(1, before.size());
        shadowOf(app).grantPermissions(BACKGROUND);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(1, listeners().size());
        // With background granted, boot registers again: still one listener, but a new object.
        assertNotSame(before.get(0), listeners().get(0));
    }

    @Test
    public void locationUpdateRunsGeofenceJobForTheStations() throws Exception {
        startUpdates();
        assertEquals(Job.Result.SUCCESS, runJob(geofenceJob(locate(-23.5362, -46.6334))));
        final Map<String, ?> names = names();
        // 16 preference entries; the station names and their codes are among the values.
        assertEquals(16, names.size());
        for (String name : "Sé,SE,Paraíso,PSO,Consolação,CNS,Brás,BAS,Luz,LUZ,Santo Amaro,SAM,Vila Prudente,VPT".split(",")) {
            assertTrue(name, names.containsValue(name));
        }
        // Every line's geofence channel belongs to the "G" group.
        for (String channel : "G01,G02,G03,G04,G05,G15".split(",")) {
            assertEquals("G", app.getSystemService(NotificationManager.class).getNotificationChannel(channel).getGroup());
        }
    }

    @Test
    public void geofenceJobReschedulesOrFailsWithoutItsInputs() throws Exception {
        startUpdates();
        final Intent located = locate(-23.5503, -46.6339);
        shadowOf(app).denyPermissions(BACKGROUND);
        // Without background permission the job asks to run again; with it, the same request
        // succeeds.
        assertEquals(Job.Result.RESCHEDULE, runJob(geofenceJob(located)));
        shadowOf(app).grantPermissions(BACKGROUND);
        assertEquals(Job.Result.SUCCESS, runJob(geofenceJob(located)));
        final Map<String, ?> names = names();
        TestApp.server().failRequests("/geo/");
        try {
            // A failed /geo/ fetch also reschedules and leaves the stored geofences as they were.
            assertEquals(Job.Result.RESCHEDULE, runJob(geofenceJob(located)));
        } finally {
            TestApp.server().failRequests(null);
        }
        assertEquals(names, names());
        // A GeofenceJob scheduled with no location extra fails outright.
        final int id = new JobRequest.Builder("GeofenceJob").startNow().build().schedule();
        assertEquals(Job.Result.FAILURE, runJob(JobManager.instance().getJobRequest(id)));
    }

    @Test
    public void enteringAStationNotifiesTheStatusOfItsLines() throws Exception {
        startUpdates();
        assertEquals(Job.Result.SUCCESS, runJob(geofenceJob(locate(-23.5503, -46.6339))));
        final Intent entered = entered();
        notifyOn(entered);
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(2, shadowOf(manager).size());
        assertEquals(nearby("Sé", 1), title(9));
        assertEquals(nearby("Sé", 3), title(10));
        final Notification notification = shadowOf(manager).getNotification(10);
        assertEquals("Paralisada - Pessoa na via na estação Brás.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("G03", notification.getChannelId());
        assertEquals(app.getColor(R.color.L03), notification.color);
        assertEquals(app.getString(R.string.ctf_share), notification.actions[0].title);
        // 300 m around Luz: not entered at 350 m, entered at 250 m.
        manager.cancelAll();
        shadowOf(app).clearBroadcastIntents();
        // 111,195 m is about one degree of latitude, so 350 m north is about 0.00315 degrees and
        // falls outside the 300 m fence.
        simulate(-23.5362 + 350 / 111195.0, -46.6334);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        simulate(-23.5362 + 250 / 111195.0, -46.6334);
        notifyOn(entered());
        assertEquals(1, shadowOf(manager).size());
        assertEquals(nearby("Luz", 4), title(8));
        // Another transition and a failed status fetch notify nothing.
        manager.cancelAll();
        // Transition 2 is a geofence exit, which posts nothing.
        notifyOn(new Intent(entered).putExtra("com.google.android.gms.location.EXTRA_GEOFENCE_TRANSITION", 2));
        // Every /api/ fetch fails, so the entered broadcast posts nothing either.
        TestApp.server().failRequests("/api/");
        try {
            notifyOn(entered);
        } finally {
            TestApp.server().failRequests(null);
        }
        assertEquals(0, shadowOf(manager).size());
    }

    /** Clicks the button with that text; gives the dialog's message. */
    private static String click(int text) {
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        final String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // Clicks whichever of the two buttons carries that text, then runs the main looper so the
        // handler and any following dialog run.
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (dialog.getButton(which).getText().toString().equals(dialog.getContext().getString(text))) {
                dialog.getButton(which).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return message;
    }

    private String backgroundMessage() {
        // The message embeds the system's label for the background location option.
        return app.getString(R.string.ctf_geolocation_permission_background_description,
                app.getPackageManager().getBackgroundPermissionOptionLabel());
    }

    private void answer(MainActivity activity, String permission) {
        // Checks that the last request asked for exactly that permission, grants it, and reports
        // the result to the activity as granted.
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        shadowOf(app).grantPermissions(permission);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowLooper.idleMainLooper();
    }

    private static void start() {
        // A full lifecycle; the dialogs it showed stay recorded in ShadowDialog.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    }

    private void startUpdates() {
        shadowOf(app).grantPermissions(FINE, BACKGROUND);
        BroadcastReceivers.startLocationUpdates(app);
    }

    /**
     * Returns true only so it can serve as a value-returning lambda for withSdk.
     */
    private boolean broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        ShadowLooper.idleMainLooper();
        return true;
    }

    private List<LocationListener> listeners() {
        // A copy, so later registrations do not change a list already taken.
        return new ArrayList<>(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners());
    }

    private Map<String, ?> names() {
        return app.getSharedPreferences(app.getPackageName() + ".GEOFENCES", 0).getAll();
    }

    private String nearby(String station, long line) {
        return app.getString(R.string.ctf_station_nearby, station, Status.formatCode(line, true));
    }

    private String title(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private void simulate(double latitude, double longitude) {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The shadow LocationManager delivers the fix to registered listeners; running the looper
        // lets their broadcast go out.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    private Intent locate(double latitude, double longitude) {
        simulate(latitude, longitude);
        // Job id 1001 must be pending for LocationJobIntentService; the broadcast itself is then
        // returned.
        return handedOver(NotificationIntents.getLocationActionName(), 1001, LocationJobIntentService.class);
    }

    private Intent entered() {
        return handedOver(NotificationIntents.getGeofenceActionName(), 1000, GeofenceJobIntentService.class);
    }

    /** The last broadcast with the action, once its receiver enqueued it for the service. */
    private Intent handedOver(String action, int jobId, Class<?> service) {
        assertEquals(service.getName(), app.getSystemService(JobScheduler.class).getPendingJob(jobId).getService().getClassName());
        // reduce keeps the last matching broadcast.
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).reduce((a, b) -> b).get();
    }

    private static void notifyOn(Intent intent) throws Exception {
        runWork(GeofenceJobIntentService.class, intent);
    }

    /** The GeofenceJob request that LocationJobIntentService schedules, with the location. */
    private static JobRequest geofenceJob(Intent located) throws Exception {
        runWork(LocationJobIntentService.class, located);
        // Only one GeofenceJob is expected, since setUp cancels earlier ones; its transient extras
        // carry the location.
        final JobRequest request = JobManager.instance().getAllJobRequestsForTag("GeofenceJob").iterator().next();
        final Location location = request.getTransientExtras().getParcelable("location");
        // The delta is zero: the job's latitude must equal the broadcast's exactly.
        assertEquals(LocationResult.extractResult(located).getLastLocation().getLatitude(), location.getLatitude(), 0);
        return request;
    }
}
