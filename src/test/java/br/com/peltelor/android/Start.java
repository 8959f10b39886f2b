package br.com.peltelor.android;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.JobIntentService;

import br.com.peltelor.android.activity.MainActivity;
import br.com.peltelor.android.application.GeofenceJobIntentService;
import br.com.peltelor.android.application.LocationJobIntentService;

import app.notify.NotificationIntents;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric against the replacement status server: the real Application and
 * MainActivity run for a few seconds, then the screen's texts are printed and a screenshot is
 * written to target/screenshot.png. Run with: mvn -q test -Dtest=Start
 * With -Dlocation=LAT,LON the platform's GPS then gives that location, and the notifications of the
 * stations within 300 m are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @BeforeClass
    public static void startServer() {
        System.out.println("Status server: " + TestApp.server().url(""));
    }

    @Test
    public void run() throws Exception {
        TestApp.installProviders();
        // Location granted, so the main screen shows without the permission dialog.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        final View root = activity.getWindow().getDecorView();
        print(root);
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        final File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
        final String location = System.getProperty("location");
        if (location != null) {
            locate(location.split(","));
        }
        controller.pause().stop().destroy();
    }

    /**
     * The platform's GPS gives the location. Robolectric's JobScheduler only records jobs, so their
     * work is run here as the platform would: the location's JobIntentService work, android-job's
     * GeofenceJob through its PlatformJobService, then the work of the geofences entered.
     */
    private static void locate(String[] latLon) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(Double.parseDouble(latLon[0].trim()));
        location.setLongitude(Double.parseDouble(latLon[1].trim()));
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(location);
        runWork(LocationJobIntentService.class, NotificationIntents.getLocationActionName());
        for (JobRequest request : JobManager.instance().getAllJobRequestsForTag("GeofenceJob")) {
            TestApp.runJob(request);
        }
        runWork(GeofenceJobIntentService.class, NotificationIntents.getGeofenceActionName());
        for (Notification notification : Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.get(Notification.EXTRA_TEXT));
        }
    }

    /** Runs the work of the last broadcast with the action, if any. */
    private static void runWork(Class<? extends JobIntentService> type, String action) throws Exception {
        ShadowLooper.idleMainLooper();
        Intent work = null;
        for (Intent intent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            work = action.equals(intent.getAction()) ? intent : work;
        }
        if (work != null) {
            TestApp.runWork(type, work);
        }
    }

    private static void print(View view) throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
