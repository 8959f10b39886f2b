/*
 * Sets up process-wide services at app start: crash reporting, ad initialisation, the app-open ad
 * controller, Remote Config defaults followed by a fetch, and the job creator for geofence jobs.
 * The memory-pressure callbacks only add breadcrumb log lines to crash reports. Those callbacks
 * check for null because they depend on the field that onCreate sets.
 */
package br.com.peltelor.android.application;

import br.com.peltelor.android.firebase.AdMobAppOpen;

import app.geofence.GeofenceJobCreator;

import ads.AdRequests;

import base.BaseApplication;

import com.evernote.android.job.JobManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Application extends BaseApplication {

    /**
     * Set in onCreate and null before that, which is why both memory callbacks check it.
     */
    private FirebaseCrashlytics crashlytics;

    @Override
    public void onCreate() {
        super.onCreate();
        crashlytics = FirebaseCrashlytics.getInstance();
        AdRequests.initialize(this);
        // The instance is not kept here. Its constructor registers it for activity and process
        // lifecycle callbacks, and those registrations hold the reference.
        new AdMobAppOpen(this);
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Sized for the six defaults put below, so the map never resizes.
        Map<String, Object> map = new HashMap<>(6);
        map.put("default_hostname", "www.metroapp.example");
        map.put("lines",
                "{\"1\":\"Azul\",\"2\":\"Verde\",\"3\":\"Vermelha\",\"4\":\"Amarela\",\"5\":\"Lil\u00e1s\",\"6\":\"Laranja\",\"7\":\"Rubi\",\"8\":\"Diamante\",\"9\":\"Esmeralda\",\"10\":\"Turquesa\",\"11\":\"Coral\",\"12\":\"Safira\",\"13\":\"Jade\",\"15\":\"Prata\",\"17\":\"Ouro\"}");
        map.put("appengine_region_hostname", "appengine.metroapp.example");
        map.put("cache_max_size", 268435456);
        map.put("privacy_policy", "https://static.metroapp.example/android/privacy-policy.html");
        map.put("logo", "https://images.metroapp.example/logo.png");
        // These defaults apply until a fetched value is activated. fetchAndActivate runs
        // asynchronously and is not awaited, so values read early in a launch may still be these
        // defaults.
        remoteConfig.setDefaultsAsync(Collections.unmodifiableMap(map));
        remoteConfig.fetchAndActivate();
        // Job creators are not persisted by the job library, so this runs on every process start.
        JobManager.create(this).addJobCreator(new GeofenceJobCreator());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (crashlytics != null) {
            crashlytics.log("onLowMemory");
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (crashlytics != null) {
            // The level is one of the ComponentCallbacks2 TRIM_MEMORY constants, logged as a raw
            // number.
            crashlytics.log("onTrimMemory: " + level);
        }
    }

}
