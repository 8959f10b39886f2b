/*
 * Runs the app's main screen: a drawer layout with a navigation menu, a status fragment, and a
 * bottom banner ad that is added to the layout once it loads. onCreate builds the UI and starts
 * the ad request, adding location to the request only when fine location is already granted.
 * onStart runs the location permission flow, keeping a private preferences file with a "not now"
 * timestamp and per-permission "already asked" flags. Dialog buttons call small static helpers
 * that either save that timestamp or launch a permission request, and granted results end in
 * BroadcastReceivers.startLocationUpdates. onStart also downloads a logo into a fresh directory
 * and registers for push messaging.
 */
package br.com.peltelor.android.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.peltelor.android.R;
import br.com.peltelor.android.application.BroadcastReceivers;

import ads.AdFactory;
import ads.AdRequests;
import app.api.NetworkFactory;

import settings.ShareSettings;

import br.com.peltelor.android.databinding.ActivityMainBinding;

import app.ads.AdListener;
import app.ads.BannerView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import notification.PushNotifier;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ui.fragment.LineStatusFragment;

import util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AppCompatActivity {

    /**
     * Static so the static helpers and the network and task callbacks can all report exceptions
     * through one instance.
     */
    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    private ActivityMainBinding binding;
    private DrawerLayout drawerLayout;
    /**
     * Stays null until setDrawerEnabled runs with an action bar present; while null,
     * onOptionsItemSelected passes the home button on to the superclass.
     */
    private Boolean drawerEnabled;
    private NavigationView navigationView;
    private ShareSettings appConfig;
    /**
     * Stops onAdLoaded from adding the banner to the container a second time when later ad loads
     * fire the callback again.
     */
    private boolean adAdded = false;

    /**
     * Always closes the drawer and returns true, so every menu item is consumed, including ids
     * that match no branch.
     */
    private boolean handleNavigationItem(MenuItem item) {

        int itemId = item.getItemId();
        Intent intent;

        if (itemId == R.id.menu_main_notifications) {

            intent = new Intent();
            final String packageName = getPackageName();

            // On API 21 and up this opens the app's notification settings, passing the package and
            // uid under both the platform extra key and the "app_package"/"app_uid" keys. On 19
            // and 20 it opens the app details screen through a package: URI. onCreate makes this
            // menu item visible only on API 19 and up.
            final int sdkInt = Build.VERSION.SDK_INT;

            if (sdkInt >= Build.VERSION_CODES.LOLLIPOP) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName);
                intent.putExtra("app_package", packageName);
                intent.putExtra("app_uid", getApplicationInfo().uid);

                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            } else if (sdkInt >= Build.VERSION_CODES.KITKAT) {
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + packageName));
            }

            startActivity(intent);
        }
        else if (itemId == R.id.menu_privacy_policy) {
            // Opens the privacy policy URL from ShareSettings in a Custom Tab that shows the page
            // title.
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            builder.setShowTitle(true);

            CustomTabsIntent customTabsIntent = builder.build();
            customTabsIntent.launchUrl(this, Uri.parse(appConfig.getPrivacyPolicyUrl()));
        }
        else if (itemId == R.id.menu_main_copyright) {
            // The title is set before the intent starts, so the licenses screen opens with this
            // string.
            OssLicensesMenuActivity.setActivityTitle(getString(R.string.ctf_licenses));
            intent = new Intent(this, OssLicensesMenuActivity.class);
            startActivity(intent);
        }

        drawerLayout.closeDrawers();
        return true;
    }

    /**
     * Stores when "not now" was pressed; onStart waits an hour from this value before asking
     * again. The dialog and which parameters are unused and only match the click listener's shape.
     */
    private static void saveNotNowTimestampFine(SharedPreferences.Editor editor, long currentTimeMillis,
                                                DialogInterface dialog, int which) {
        editor.putLong("not_now_timestamp", currentTimeMillis).apply();
    }

    /**
     * The launcher is the multiple-permission one, so its result goes to onPermissionsResult.
     */
    private static void requestFineLocation(ActivityResultLauncher<String[]> multipleRequest, DialogInterface dialog, int which) {
        multipleRequest.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
    }

    /**
     * Same key as the other "not now" helpers; this one is used by the dialog shown only on API
     * 29.
     */
    private static void saveNotNowTimestampQ(SharedPreferences.Editor editor, long currentTimeMillis, DialogInterface dialog, int which) {
        editor.putLong("not_now_timestamp", currentTimeMillis).apply();
    }

    /**
     * Used on API 29, where fine and background location are asked for in one request.
     */
    private static void requestFineAndBackgroundLocation(ActivityResultLauncher<String[]> multipleRequest, DialogInterface dialog, int which) {
        multipleRequest.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION});
    }

    /**
     * Used by the separate background dialog in onStart once fine location is already granted.
     */
    private static void saveNotNowBackgroundTimestamp(SharedPreferences.Editor editor,
                                                      long currentTimeMillis, DialogInterface dialog, int which) {
        editor.putLong("not_now_timestamp", currentTimeMillis).apply();
    }

    /**
     * Single-permission launcher; its result goes to onBackgroundLocationResult.
     */
    private static void requestBackgroundLocation(ActivityResultLauncher<String> backgroundRequest, DialogInterface dialog, int which) {
        backgroundRequest.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    /**
     * On success a non-null token is passed to PushNotifier. On failure the exception is reported
     * and its text is shown in a short toast. A null token or a null exception is ignored.
     */
    private void onTokenResult(@NonNull final Task<String> task) {
        if (task.isSuccessful()) {
            String token = task.getResult();
            if (token != null) {
                PushNotifier.syncToken(this, token);
            }
        }
        else {
            final Exception e = task.getException();
            if (e != null) {
                crashlytics.recordException(e);
                Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only failed tasks with an exception are reported; a successful topic subscription does
     * nothing.
     */
    private static void logTaskFailure(@NonNull Task<Void> task) {
        if (!task.isSuccessful()) {
            final Exception e = task.getException();
            if (e != null) {
                crashlytics.recordException(e);
            }
        }
    }

    /**
     * Does nothing when there is no support action bar. The first call turns on the home-as-up
     * button. Enabling shows the menu icon and unlocks the drawer; disabling passes null for the
     * indicator, which restores the theme's default, and locks the drawer closed.
     */
    public void setDrawerEnabled(boolean enabled) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (drawerEnabled == null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            if (enabled) {
                drawerEnabled = true;
                actionBar.setHomeAsUpIndicator(R.drawable.ic_baseline_menu_24);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
            else {
                drawerEnabled = false;
                actionBar.setHomeAsUpIndicator(null);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        }
    }

    public NavigationView getNavigationView() {
        return navigationView;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first, and only a closed drawer lets the activity go
        // back.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this);

        // Set before the binding inflates so the layout uses MainTheme; onStop later switches to
        // AppTheme.
        setTheme(R.style.MainTheme);

        binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        drawerLayout = binding.drawerLayout;
        setSupportActionBar(binding.toolbar);
        // No savedInstanceState check is made, so every onCreate, including recreation, puts in a
        // new LineStatusFragment.
        this.getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.activity_main_frame_layout, new LineStatusFragment())
            .commit();

        navigationView = binding.navigationView;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigationView.getMenu().findItem(R.id.menu_main_notifications).setVisible(true);
        }

        // Created here, before the navigation listener can fire and before onStart reads the logo
        // URL.
        appConfig = new ShareSettings();

        navigationView.setNavigationItemSelectedListener(this::handleNavigationItem);

        BannerView banner = AdFactory.createBannerView(this);
        // The listener is attached before any loadAd call, so the first load's callback is
        // received.
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (!adAdded) {
                    // The banner is pinned to the bottom of the container at full width and its
                    // own wrapped height.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                    RelativeLayout adContainer = binding.adContainer;
                    adContainer.addView(banner, params);

                    // Place the content frame above the banner
                    int childCount = adContainer.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        FrameLayout frameLayout = binding.frameLayout;
                        View child = adContainer.getChildAt(i);
                        if (child.getId() != frameLayout.getId()) {
                            continue;
                        }

                        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams)frameLayout.getLayoutParams();
                        frameParams.addRule(RelativeLayout.ABOVE, banner.getId());

                        // Bottom alignment is dropped so the frame stops above the banner instead
                        // of stretching under it. Below API 17 removeRule does not exist, so
                        // adding the rule with 0 clears it instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            frameParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        } else {
                            frameParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                        }

                        frameLayout.setLayoutParams(frameParams);
                        break;
                    }

                    // Set even if no frame was found, so the banner is added only once.
                    adAdded = true;
                }
            }
        });

        // Location is used only when fine permission is already granted. getLastLocation can
        // succeed with a null location, which then builds the same request as the no-permission
        // branch.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            Task<Location> task = fusedLocationProviderClient.getLastLocation();
            task.addOnSuccessListener(location -> loadAdWithLocation(banner, location));
            task.addOnFailureListener(e -> loadAdWithoutLocation(banner, e));
        }
        else {
            banner.loadAd(AdRequests.newBuilder(null).build());
        }
    }

    private static void loadAdWithLocation(BannerView banner, Location location) {
        banner.loadAd(AdRequests.newBuilder(location).build());
    }

    /**
     * A failed location lookup is reported, and the ad still loads with no location.
     */
    private static void loadAdWithoutLocation(BannerView banner, Exception e) {
        crashlytics.recordException(e);
        banner.loadAd(AdRequests.newBuilder(null).build());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button opens the drawer when it is enabled and acts as back when it is
        // disabled. While drawerEnabled is null, the event falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if (drawerEnabled != null) {
                if (drawerEnabled) {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                else {
                    onBackPressed();
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Used by the background dialog in onPermissionsResult; its result reaches
     * onBackgroundLocationResult.
     */
    private static void requestBackgroundLocationOk(ActivityResultLauncher<String> request,
                                                    DialogInterface dialog, int which) {
        request.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    private static void saveNotNowTimestampFromWarning(SharedPreferences.Editor editor,
                                                       long currentTimeMillis,
                                                       DialogInterface dialog, int which) {
        editor.putLong("not_now_timestamp", currentTimeMillis).apply();
    }

    /**
     * granted takes the value of the last entry with a non-null value in the map's iteration
     * order. For a fine plus background request, that is whichever entry comes last. An empty map
     * or a denial does nothing, and no timestamp is written.
     */
    private void onPermissionsResult(SharedPreferences.Editor editor,
                                     long currentTimeMillis,
                                     ActivityResultLauncher<String> requestBackground,
                                     Map<String, Boolean> result) {
        boolean granted = false;
        Set<Map.Entry<String, Boolean>> entries = result.entrySet();
        for (Map.Entry<String, Boolean> entry : entries) {
            Boolean value = entry.getValue();
            if (value != null) {
                granted = value;
            }
        }

        if (granted) {
            // On API 30 and up a fine grant leads to a second dialog about background access,
            // using the system's label for the background option in its message. Below that,
            // updates start at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(R.string.ctf_geolocation_permission_title);

                PackageManager packageManager = MainActivity.this.getPackageManager();
                String app = packageManager.getBackgroundPermissionOptionLabel().toString();
                builder.setMessage(MainActivity.this.getString(R.string.ctf_geolocation_permission_background_description, app));

                builder.setNegativeButton(R.string.ctf_not_now, (dialog, which) ->
                        saveNotNowTimestampFromWarning(editor, currentTimeMillis, dialog, which)
                );
                // The launcher passed in is the single-permission requestBackground one. Its result
                // goes to onBackgroundLocationResult, which registers the receivers when granted.
                builder.setPositiveButton(R.string.ctf_ok, (dialog, which) ->
                        requestBackgroundLocationOk(requestBackground, dialog, which)
                );

                AlertDialog alert = builder.create();
                alert.show();
            }
            else {
                BroadcastReceivers.startLocationUpdates(MainActivity.this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        final String packageName = getPackageName();
        // The file name is the package name plus ".PERMISSIONS". It holds "not_now_timestamp" and
        // one boolean per permission name, which marks that the request was already asked.
        SharedPreferences prefs = getSharedPreferences(packageName + ".PERMISSIONS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // -1 means "not now" was never pressed, so the dialogs are due.
        final long notNowTimestamp = prefs.getLong("not_now_timestamp", -1);
        final long currentTimeMillis = System.currentTimeMillis();

        // After "not now", ask again only once an hour has passed
        boolean showPermissionRequestDialog =
            notNowTimestamp == -1 || (notNowTimestamp + 3600000L <= currentTimeMillis);

        if (showPermissionRequestDialog) {
            // Both launchers are registered only when the flow is due. requestMultiple's callback
            // captures requestBackground so a fine grant can go on to ask for background.
            ActivityResultLauncher<String> requestBackground = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                    this::onBackgroundLocationResult);

            ActivityResultLauncher<String[]> requestMultiple = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> onPermissionsResult(editor, currentTimeMillis, requestBackground, result));

            // API 29 alone asks for fine and background location together. Every other level asks
            // for fine first, and on API 30 and up asks for background afterwards in its own
            // dialog.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ctf_geolocation_permission_title);
                builder.setMessage(R.string.ctf_geolocation_permission_description);
                builder.setNegativeButton(R.string.ctf_not_now, (dialog, which) ->
                        saveNotNowTimestampQ(editor, currentTimeMillis, dialog, which)
                );
                builder.setPositiveButton(R.string.ctf_i_want_it, (dialog, which) ->
                        requestFineAndBackgroundLocation(requestMultiple, dialog, which)
                );

                Dialog alert = builder.create();
                if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) ||
                            (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED)) {

                    // A rationale flag on either permission means the user refused before. Both
                    // "asked" flags are saved and the explanation dialog is shown.
                    boolean requestedFine = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    boolean requestedBackground = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    if (requestedFine || requestedBackground) {
                        editor.putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true);
                        editor.putBoolean(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
                        editor.apply();

                        alert.show();
                    }
                    else {
                        // With no rationale, stored flags mean the user was asked before, so the
                        // request is launched directly without the dialog. With no flags, this is
                        // the first time, so the dialog is shown.
                        boolean hasRequestedFine = prefs.getBoolean(Manifest.permission.ACCESS_FINE_LOCATION, false);
                        boolean hasRequestedBackground = prefs.getBoolean(Manifest.permission.ACCESS_BACKGROUND_LOCATION, false);
                        if (hasRequestedFine || hasRequestedBackground) {
                            String[] requests = new String[] {
                                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
                            };
                            requestMultiple.launch(requests);
                        }
                        else {
                            alert.show();
                        }
                    }
                }
                else {
                    // Both permissions are already held, so the flags are recorded and location
                    // updates start right away.
                    editor.putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true);
                    editor.putBoolean(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
                    editor.apply();

                    BroadcastReceivers.startLocationUpdates(MainActivity.this);
                }
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ctf_geolocation_permission_title);
                builder.setMessage(R.string.ctf_geolocation_permission_description);
                builder.setNegativeButton(R.string.ctf_not_now, (dialog, which) ->
                        saveNotNowTimestampFine(editor, currentTimeMillis, dialog, which)
                );

                builder.setPositiveButton(R.string.ctf_i_want_it, (dialog, which) -> {
                    requestFineLocation(requestMultiple, dialog, which);
                });

                Dialog alert = builder.create();
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {

                    // Same pattern for fine location alone: a rationale shows the dialog, a first
                    // ask shows the dialog, and an earlier ask with no rationale launches the
                    // request directly.
                    boolean requested = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                    if (requested) {
                        editor.putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true);
                        editor.apply();

                        alert.show();
                    }
                    else {
                        boolean hasRequested = prefs.getBoolean(Manifest.permission.ACCESS_FINE_LOCATION, false);
                        if (!hasRequested) {
                            alert.show();
                        }
                        else {
                            requestMultiple.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION});
                        }
                    }
                }
                else {
                    editor.putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true);
                    editor.apply();

                    // Fine location is held. On API 30 and up background access needs its own
                    // request, so a separate dialog with its own "not now" handler is prepared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        AlertDialog.Builder builderBack = new AlertDialog.Builder(MainActivity.this);
                        builderBack.setTitle(R.string.ctf_geolocation_permission_title);

                        PackageManager packageManager = MainActivity.this.getPackageManager();
                        String app = packageManager.getBackgroundPermissionOptionLabel().toString();
                        builderBack.setMessage(MainActivity.this.getString(R.string.ctf_geolocation_permission_background_description, app));

                        builderBack.setNegativeButton(R.string.ctf_not_now, (dialog, which) ->
                                saveNotNowBackgroundTimestamp(editor, currentTimeMillis, dialog, which)
                        );

                        builderBack.setPositiveButton(R.string.ctf_ok, (dialog, which) -> {
                            requestBackgroundLocation(requestBackground, dialog, which);
                        });

                        Dialog alertBack = builderBack.create();
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED) {
                            boolean requestedBackground =
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                            if (requestedBackground) {
                                editor.putBoolean(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
                                editor.apply();

                                alertBack.show();
                            }
                            else {
                                // Background was asked before and the system gives no rationale,
                                // so nothing is shown.
                                boolean requestedBackgroundBefore = prefs.getBoolean(Manifest.permission.ACCESS_BACKGROUND_LOCATION, false);
                                if (!requestedBackgroundBefore) {
                                    alertBack.show();
                                }
                            }
                        }
                        else {
                            editor.putBoolean(Manifest.permission.ACCESS_BACKGROUND_LOCATION, true);
                            editor.apply();

                            BroadcastReceivers.startLocationUpdates(MainActivity.this);
                        }
                    }
                    else {
                        // This branch runs only below API 29, where ACCESS_BACKGROUND_LOCATION
                        // does not exist, so fine location is enough to start updates.
                        BroadcastReceivers.startLocationUpdates(MainActivity.this);
                    }
                }
            }
        }

        // The directory is made when it is missing, or when a plain file sits at its path and can
        // be deleted. If mkdirs fails, nothing is downloaded.
        File logoDirectory = ShareSettings.getLogoDirectory(this);
        boolean logoDirCreated = false;
        if (!logoDirectory.exists() || (logoDirectory.isFile() &&
                logoDirectory.delete())) {
            logoDirCreated = logoDirectory.mkdirs();
        }

        // The download runs only when the directory was just created. An existing directory skips
        // it, even when logo.png is absent.
        if (logoDirCreated) {
            OkHttpClient client = NetworkFactory.getOkHttpClient(this);
            String logoUrl = appConfig.getLogoUrl();
            Request request = new Request.Builder()
                    .url(logoUrl)
                    .build();
            // Enqueued through FirebasePerfOkHttpClient so the call is traced. The callbacks run
            // off the main thread, and an unsuccessful or bodiless response writes nothing and
            // reports nothing.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    crashlytics.recordException(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null && response.isSuccessful()) {
                        FileUtils.copyToFile(responseBody.byteStream(), new File(logoDirectory, "logo.png"));
                    }
                }
            });
        }

        // Runs on every start: it asks for the messaging token and subscribes to the "android"
        // topic.
        FirebaseMessaging firebaseMessaging = FirebaseMessaging.getInstance();
        firebaseMessaging.getToken().addOnCompleteListener(this::onTokenResult);
        firebaseMessaging.subscribeToTopic("android")
                .addOnCompleteListener(MainActivity::logTaskFailure);
    }

    /**
     * Result of the single-permission launcher, which onStart uses for the background request.
     * Receivers are registered only when it is granted.
     */
    private void onBackgroundLocationResult(Boolean granted) {
        // The launcher delivers the grant result, which is unboxed here; a denial does nothing.
        if (granted) {
            BroadcastReceivers.startLocationUpdates(MainActivity.this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Switches to AppTheme when the activity stops; onCreate applies MainTheme again the next
        // time the activity is created.
        setTheme(R.style.AppTheme);
    }
}
