package br.com.peltelor.android;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Comparator;

import stubs.server.StatusServer;

/**
 * The app's host in tests: one replacement status server for the whole run, published through
 * remote config the way the console would publish default_hostname and logo (call server() in a
 * @BeforeClass, before the Application fetches its config), and the manifest's content providers,
 * which the platform creates at start and Robolectric does not (call installProviders() first in
 * each test).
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
        final Application application = RuntimeEnvironment.getApplication();
        final ProviderInfo[] providers = application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        Arrays.sort(providers, Comparator.comparingInt((ProviderInfo info) -> -info.initOrder));
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
    }
}
