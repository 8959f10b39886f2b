/*
 * Loads and shows an app-open ad when the app process comes to the foreground. It tracks the
 * current activity through activity lifecycle callbacks and listens for the process ON_START
 * event. On each start it either shows a loaded ad, with a one-in-two random chance, or requests a
 * new one. A loaded ad counts as usable for four hours, and dismissing a shown ad clears it and
 * loads the next one at once. Ad requests include the last known location when fine location
 * permission is granted.
 */
package br.com.peltelor.android.firebase;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import ads.AdRequests;

import base.BaseApplication;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.security.SecureRandom;
import java.util.Date;

public class AdMobAppOpen implements Application.ActivityLifecycleCallbacks, LifecycleObserver {

    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    /**
     * Whether an app open ad is currently showing.
     */
    private static boolean isShowingAd = false;

    private final BaseApplication application;

    /**
     * The last started or resumed activity. It becomes null after any activity is destroyed, and
     * then the ad is not shown.
     */
    private Activity currentActivity;
    private AppOpenAd appOpenAd = null;
    /**
     * Epoch milliseconds when appOpenAd was loaded; 0 until the first load.
     */
    private Long loadTime = 0L;

    private final SecureRandom random;

    public AdMobAppOpen(final BaseApplication application) {
        this.application = application;
        random = new SecureRandom();
        // Registering both observers here activates the object, so callers need not keep a
        // reference to it.
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    /**
     * Static entry point that the dismissal callback uses to start the next load.
     */
    static void reloadAd(final AdMobAppOpen adMobAppOpen) {
        adMobAppOpen.loadAd();
    }

    /**
     * Request an ad.
     */
    private void loadAd() {
        // A fresh ad is kept, which also stops repeated requests while one is available.
        if (isAdAvailable()) {
            return;
        }
        final AppOpenAd.AppOpenAdLoadCallback loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(final AppOpenAd ad) {
                // Load failures are not handled, so the previous state (null or an expired ad)
                // remains and the next start requests again.
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }

        };
        // With fine location, the request waits for the last known location, which may be null and
        // is passed on as is. Without the permission, or if the lookup fails, the request is built
        // without a location.
        if (ContextCompat.checkSelfPermission(application, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            final FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(application);
            final Task<Location> locationTask = locationClient.getLastLocation();
            locationTask
                    .addOnSuccessListener(currentLocation -> AdMobAppOpen.this.loadAdWithLocation(
                            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", loadCallback, currentLocation))
                    .addOnFailureListener(error -> AdMobAppOpen.this.loadAdAfterLocationError(
                            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", loadCallback, error));
        } else {
            AppOpenAd.load(application, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    AdRequests.newBuilder(null).build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }

    /**
     * Whether an ad is loaded and was loaded less than four hours ago.
     */
    private boolean isAdAvailable() {
        // Example: for an ad loaded at 10:00, at 13:59 the difference is 14,340,000 ms. That is
        // under 14,400,000 (4 × 3,600,000), so the ad is still available; from 14:00 it is not.
        long dateDifference = (new Date()).getTime() - this.loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (appOpenAd != null &&
                dateDifference < (numMilliSecondsPerHour * 4));
    }

    private void loadAdWithLocation(@NonNull final String adId, final AppOpenAd.AppOpenAdLoadCallback loadCallback,
                                    @Nullable final Location location) {
        AppOpenAd.load(application, adId, AdRequests.newBuilder(location).build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                loadCallback);
    }

    private void loadAdAfterLocationError(@NonNull final String adId, final AppOpenAd.AppOpenAdLoadCallback loadCallback,
                                          @NonNull final Exception error) {
        crashlytics.recordException(error);
        AppOpenAd.load(application, adId, AdRequests.newBuilder(null).build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Shows the loaded ad at random if none is showing, otherwise requests a new one.
     */
    private void showAdIfAvailable() {
        // An available ad is shown only about half the time, by random.nextBoolean(). When it is
        // skipped, loadAd returns at once because the ad is still fresh.
        if (!isShowingAd && isAdAvailable() && random.nextBoolean()) {
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Clearing the reference first makes isAdAvailable false, so the
                            // reload actually issues a new request.
                            AdMobAppOpen.this.appOpenAd = null;
                            isShowingAd = false;
                            AdMobAppOpen.reloadAd(AdMobAppOpen.this);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            AdMobAppOpen.isShowingAd = true;
                        }
                    };
            if (appOpenAd != null) {
                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            }
            if (currentActivity != null) {
                appOpenAd.show(currentActivity);
            }
        } else {
            loadAd();
        }
    }

    /**
     * ActivityLifecycleCallback methods.
     */
    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable final Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull final Activity activity) {
        // Started and resumed both update the reference, so the ad appears over whichever activity
        // is in front.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(@NonNull final Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(final Activity activity) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull final Activity activity, @NonNull final Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(final Activity activity) {
        // Cleared when any activity is destroyed, even one in the background, until the next start
        // or resume sets it again.
        currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }

}
