package br.com.peltelor.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Build;

import androidx.core.app.JobIntentService;
import androidx.core.content.FileProvider;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.notify.NotificationIntents;

import br.com.peltelor.android.firebase.AdMobAppOpen;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v21.PlatformJobService;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import notification.GeofenceNotifier;
import notification.PushNotifier;

import stubs.server.StatusServer;

/**
 * The app's host in tests: one replacement status server for the whole run, published through
 * remote config the way the console would publish default_hostname and logo (call server() in a
 * @BeforeClass, before the Application fetches its config), and, first in each test, a new process:
 * the manifest's content providers, which the platform creates at start and Robolectric does not,
 * and no per-process state of an earlier test (installProviders()).
 */
public final class TestApp {

    private static StatusServer server;

    public static synchronized StatusServer server() {
        if (server == null) {
            try {
                server = StatusServer.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Retrofit picks its platform once, by the VM's name: as on a device, its callbacks then
            // run on the main looper.
            final String vmName = System.getProperty("java.vm.name");
            System.setProperty("java.vm.name", "Dalvik");
            try {
                Class.forName("retrofit2.Platform", true, TestApp.class.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                System.setProperty("java.vm.name", vmName);
            }
            FirebaseRemoteConfig.publish("default_hostname", server.hostAndPort());
            FirebaseRemoteConfig.publish("logo", server.url("logo.png"));
        }
        return server;
    }

    @SuppressWarnings("unchecked")
    public static void installProviders() throws Exception {
        // A new process: what the app and FileProvider keep per process from an earlier test's
        // Application is gone (the status server and the clients built for it stay).
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        ReflectionHelpers.setStaticField(PushNotifier.class, "channelsCreated", false);
        ReflectionHelpers.setStaticField(GeofenceNotifier.class, "channelsCreated", false);
        ReflectionHelpers.setStaticField(AdMobAppOpen.class, "isShowingAd", false);
        final LifecycleOwner process = ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(process, "mStartedCounter", 0);
        ReflectionHelpers.setField(process, "mResumedCounter", 0);
        ReflectionHelpers.setField(process, "mPauseSent", true);
        ReflectionHelpers.setField(process, "mStopSent", true);
        for (String field : new String[] {"geofenceIntent", "locationIntent", "mainIntent"}) {
            ReflectionHelpers.setStaticField(NotificationIntents.class, field, null);
        }
        final Application application = RuntimeEnvironment.getApplication();
        final ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo info) -> -info.initOrder));
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }

    /** Runs the main looper until the condition holds (six seconds at most), and asserts it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(condition.getAsBoolean());
        ShadowLooper.idleMainLooper();
    }

    public static <T> T withSdk(int sdk, Supplier<T> action) {
        final int saved = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return action.get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", saved);
        }
    }

    /**
     * Runs a JobIntentService's work as it does before O: Robolectric's JobScheduler only records
     * the job.
     */
    public static void runWork(Class<? extends JobIntentService> type, Intent intent) throws Exception {
        final ServiceController<? extends JobIntentService> controller =
                withSdk(25, () -> Robolectric.buildService(type, intent).create().startCommand(0, 1));
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }

    /** Starts the request's job as JobScheduler would, through android-job's PlatformJobService. */
    public static Job.Result runJob(JobRequest request) throws Exception {
        final JobParameters parameters = (JobParameters) Arrays.stream(JobParameters.class.getConstructors())
                .filter(c -> c.getParameterCount() == 13).findFirst().get().newInstance(null, null,
                request.getJobId(), null, request.getTransientExtras(), null, 0, false, false, false, null, null, null);
        final ServiceController<PlatformJobService> controller = Robolectric.buildService(PlatformJobService.class).create();
        controller.get().onStartJob(parameters);
        waitFor(() -> shadowOf(controller.get()).getIsJobFinished());
        controller.destroy();
        return JobManager.instance().getAllJobResults().get(request.getJobId());
    }
}
