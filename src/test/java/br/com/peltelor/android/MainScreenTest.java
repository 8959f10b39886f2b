/*
 * Drives MainActivity through Robolectric against TestApp's StatusServer and the shared remote
 * config, opening the screen again and again to see what each start does. Each test builds the
 * activity through start(), which keeps the controller so tearDown can destroy the last one; a
 * test that restarts the activity destroys the previous one itself. Ads are counted as shown
 * AlertDialogs, always as a difference from a count taken before the action. A test that publishes
 * a remote-config value restores it in a finally block, because later tests read the same config.
 */
package br.com.peltelor.android;

import static br.com.peltelor.android.TestApp.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.AdRequest;
import app.api.NetworkFactory;
import app.notify.ShareIntents;

import br.com.peltelor.android.activity.MainActivity;
import br.com.peltelor.android.firebase.AdMobAppOpen;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import okio.Okio;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import settings.ShareSettings;
import stubs.server.StatusServer;

/**
 * The main screen: drawer, logo, banner, app-open and interstitial ads, remote config.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Kept so the logo test can count the server's recorded requests and build the logo URL back
     * from it.
     */
    private static StatusServer server;
    /**
     * Controller of the activity last built by start(); start() overwrites it, so a running
     * activity must be destroyed before another start or tearDown never reaches it.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        server = TestApp.server();
    }

    @Before
    public void setUp() throws Exception {
        TestApp.installProviders();
        // Location is granted before every test so the screen opens without a permission prompt;
        // the banner test later denies fine location itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
    }

    @After
    public void tearDown() {
        // Null when the test never called start().
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    /** Runs the drawer's slide, which a drawing pass would run, until it is open or closed. */
    private static void waitForDrawer(DrawerLayout drawer, boolean open) throws InterruptedException {
        waitFor(() -> {
            // Without a drawing pass nothing else advances the slide, so each poll steps it once.
            drawer.computeScroll();
            // Closing checks isDrawerVisible rather than isDrawerOpen, because a drawer still
            // sliding out is no longer open yet still on screen.
            return open ? drawer.isDrawerOpen(GravityCompat.START) : !drawer.isDrawerVisible(GravityCompat.START);
        });
    }

    private static long adDialogs() {
        // Counts every AlertDialog ShadowDialog has recorded as shown, so callers subtract an
        // earlier count to get the dialogs of one action.
        return ShadowDialog.getShownDialogs().stream().filter(dialog -> dialog instanceof AlertDialog).count();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndCloseTheDrawer() throws Exception {
        final MainActivity activity = start();
        final DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Selecting android.R.id.home is how each round opens the drawer.
        final MenuItem home = new RoboMenuItem(android.R.id.home);
        final int[] items = {R.id.menu_main_notifications, R.id.menu_privacy_policy, R.id.menu_main_copyright};
        final Intent[] opened = new Intent[items.length];
        // Each round opens the drawer, picks one item through the menu, waits for the drawer to
        // close and takes the next started activity, so opened[i] belongs to items[i].
        for (int i = 0; i < items.length; i++) {
            activity.onOptionsItemSelected(home);
            waitForDrawer(drawer, true);
            activity.getNavigationView().getMenu().performIdentifierAction(items[i], 0);
            waitForDrawer(drawer, false);
            opened[i] = shadowOf(activity).getNextStartedActivity();
        }
        // The notifications item opens the app's notification settings, with the package under
        // both the platform extra and app_package, and the uid under app_uid.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", opened[0].getAction());
        assertEquals(activity.getPackageName(), opened[0].getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertEquals(activity.getPackageName(), opened[0].getStringExtra("app_package"));
        assertEquals(activity.getApplicationInfo().uid, opened[0].getIntExtra("app_uid", -1));
        // The privacy item opens a VIEW intent with a custom-tabs session extra, using the default
        // policy URL.
        assertEquals(Intent.ACTION_VIEW, opened[1].getAction());
        assertEquals(Uri.parse("https://static.metroapp.example/android/privacy-policy.html"), opened[1].getData());
        assertTrue(opened[1].hasExtra("android.support.customtabs.extra.SESSION"));
        assertEquals(OssLicensesMenuActivity.class.getName(), opened[2].getComponent().getClassName());

        // Back closes an open drawer first.
        activity.onOptionsItemSelected(home);
        waitForDrawer(drawer, true);
        activity.onBackPressed();
        waitForDrawer(drawer, false);
        // Back only closed the drawer, so the activity is not finishing.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void remoteConfigDefaultsAndPublishedValues() {
        start();
        // Made once and read twice: the second read returns the newly activated value, so the
        // getter does not cache.
        final ShareSettings settings = new ShareSettings();
        // NetworkFactory's client is checked for a cache of exactly this maximum size.
        assertEquals(268435456L, NetworkFactory.getOkHttpClient(RuntimeEnvironment.getApplication()).cache().maxSize());
        // Publishing alone changes nothing the app sees; the default URL stays until
        // fetchAndActivate.
        FirebaseRemoteConfig.publish("privacy_policy", "https://example.org/privacy");
        try {
            assertEquals("https://static.metroapp.example/android/privacy-policy.html", settings.getPrivacyPolicyUrl());
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
            assertEquals("https://example.org/privacy", settings.getPrivacyPolicyUrl());
        } finally {
            // Publishing null and activating again brings the default back for later tests.
            FirebaseRemoteConfig.publish("privacy_policy", null);
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        }
    }

    @Test
    public void logoIsFetchedOnceAndSharedThroughTheFileProvider() throws Exception {
        // Where the downloaded logo is expected, inside the directory ShareSettings gives.
        final File logo = new File(ShareSettings.getLogoDirectory(RuntimeEnvironment.getApplication()), "logo.png");
        // Requests made before this test, so the later count covers only this test's requests.
        final int before = server.requests().size();
        MainActivity activity = start();
        // The logo arrives asynchronously, so the test polls until the file exists.
        waitFor(logo::isFile);
        // The bytes StatusServer serves as the logo, compared byte for byte with the saved file.
        final byte[] served = Okio.buffer(Okio.source(getClass().getResourceAsStream("/stubs/server/logo.png"))).readByteArray();
        assertArrayEquals(served, Okio.buffer(Okio.source(logo)).readByteArray());

        // The share is typed text/plain yet carries the logo as ClipData with a content URI and
        // grants read access, so the receiving app can open it; reading that URI through the
        // resolver gives back the served bytes.
        final Intent share = ShareIntents.createShareIntent(activity, 10L, 3L, "Paralisada", null, null);
        final Uri uri = share.getClipData().getItemAt(0).getUri();
        assertEquals(Uri.parse("content://br.com.peltelor.android.FileProvider/logo/logo.png"), uri);
        assertEquals("text/plain", share.getType());
        assertEquals("Status Metro", share.getClipData().getDescription().getLabel());
        assertEquals("image/png", share.getClipData().getDescription().getMimeType(0));
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(served, Okio.buffer(Okio.source(
                activity.getContentResolver().openInputStream(uri))).readByteArray());
        // With the SDK level set to P the same call gives a plain text share with no data URI.
        final Intent plain = TestApp.withSdk(Build.VERSION_CODES.P,
                () -> ShareIntents.createShareIntent(activity, 10L, 3L, "Paralisada", null, null));
        assertEquals("text/plain", plain.getType());
        assertNull(plain.getData());

        // A start that finds the directory fetches nothing; a failed fetch is recorded.
        controller.pause().stop().destroy();
        start();
        // There is no event to wait for when no request should happen, so a fixed sleep and an
        // idle give a second fetch its chance before counting.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // One request for /logo.png since the test began: the restart that found the file fetched
        // nothing.
        assertEquals(1, server.requests().subList(before, server.requests().size()).stream()
                .filter(request -> request.getPath().equals("/logo.png")).count());
        controller.pause().stop().destroy();
        // Removing the file and its directory makes the next start fetch again; the assertion also
        // fails if either delete fails.
        assertTrue(logo.delete() && logo.getParentFile().delete());
        // The logo URL is pointed at a loopback port where the fetch is expected to fail, so the
        // next start should log the failure under the FirebaseCrashlytics tag and write no file.
        FirebaseRemoteConfig.publish("logo", "https://127.0.0.1:1/logo.png");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        try {
            start();
            waitFor(() -> ShadowLog.getLogsForTag("FirebaseCrashlytics").stream()
                    .anyMatch(log -> log.msg.contains("127.0.0.1:1")));
            assertFalse(logo.exists());
        } finally {
            // Points the logo back at the server's file for later tests.
            FirebaseRemoteConfig.publish("logo", server.url("logo.png"));
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        }
    }

    @Test
    public void bannerIsAddedOnceBelowTheContentWithTheLastLocation() throws Exception {
        final Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(-23.55);
        location.setLongitude(-46.63);
        // Set before start so the banner request can pick up the last known GPS location.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        MainActivity activity = start();
        final RelativeLayout adContainer = activity.findViewById(R.id.ad_container);
        // The banner is added as the container's third child, so three children means it is there.
        waitFor(() -> adContainer.getChildCount() == 3);
        final View banner = adContainer.getChildAt(2);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        // The banner is pinned to the parent's bottom, and the content frame sits above it with
        // its own bottom rule cleared, so the content ends where the banner starts.
        assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        final FrameLayout frame = activity.findViewById(R.id.activity_main_frame_layout);
        final RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        assertEquals(banner.getId(), frameParams.getRule(RelativeLayout.ABOVE));
        assertEquals(0, frameParams.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        // A later load keeps the one banner.
        assertEquals(location, requestedLocation(banner));
        ((com.google.android.gms.ads.BaseAdView) banner).loadAd(ads.AdRequests.newBuilder(null).build());
        // Idling after the second load gives any duplicate add time to run before the child count
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(3, adContainer.getChildCount());

        // Without fine location the request has none.
        controller.pause().stop().destroy();
        // Fine location is denied before the new start, so its banner request goes out without a
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = start();
        final RelativeLayout container = activity.findViewById(R.id.ad_container);
        waitFor(() -> container.getChildCount() == 3);
        assertNull(requestedLocation(container.getChildAt(2)));
    }

    private static Location requestedLocation(View banner) {
        // The banner's request and the location inside its internal request are private, so both
        // are read by reflection.
        final AdRequest request = ReflectionHelpers.getField(banner, "request");
        return ReflectionHelpers.getField(request.getInternalRequest(), "location");
    }

    /** Leaves the app (ProcessLifecycleOwner ON_STOP) and starts it again (ON_START). */
    private long foreground() {
        controller.pause().stop().destroy();
        // The one-second idle covers the delay ProcessLifecycleOwner waits before dispatching
        // ON_STOP after the last activity stops.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        final long before = adDialogs();
        start();
        ShadowLooper.idleMainLooper();
        // How many ad dialogs this one return to the foreground showed.
        return adDialogs() - before;
    }

    @Test
    public void appOpenAdShowsAboutHalfTheForegroundsWhileFresh() throws Exception {
        start();
        ShadowLooper.idleMainLooper();
        int shown = 0;
        for (int i = 0; i < 20; i++) {
            if (foreground() > 0) {
                shown++;
                // Dismissing clears the ad and loads the next.
                ShadowDialog.getLatestDialog().dismiss();
                ShadowLooper.idleMainLooper();
            }
        }
        // The bounds accept any mix of shown and skipped foregrounds rather than an exact half, so
        // the check holds whichever ones show.
        assertTrue(shown > 0 && shown < 20);

        // An ad older than four hours is never shown: a new one is loaded instead.
        final Object appOpen = ReflectionHelpers.<List<?>>getField(RuntimeEnvironment.getApplication(),
                "mActivityLifecycleCallbacks").stream().filter(AdMobAppOpen.class::isInstance).findFirst().get();
        // The AdMobAppOpen callback, found by reflection among the application's lifecycle
        // callbacks, has its loadTime moved back before every foreground; twenty rounds with
        // nothing shown rule out a chance skip.
        for (int i = 0; i < 20; i++) {
            ReflectionHelpers.setField(appOpen, "loadTime", System.currentTimeMillis() - 4 * 3600000L);
            assertEquals(0, foreground());
        }
    }

    @Test
    public void interstitialShowsOnAboutHalfTheManualRefreshes() throws Exception {
        final MainActivity activity = start();
        ShadowLooper.idleMainLooper();
        final SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipe_refresh);
        final long before = adDialogs();
        for (int i = 0; i < 20; i++) {
            // The refresh listener is private to SwipeRefreshLayout, so it is read by reflection
            // and called directly, as a finished swipe would.
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefresh, "mListener").onRefresh();
        }
        final long shown = adDialogs() - before;
        // As with app-open ads, only some but not all of the twenty refreshes may show an
        // interstitial.
        assertTrue(shown > 0 && shown < 20);
    }
}
