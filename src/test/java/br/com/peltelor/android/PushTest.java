/*
 * Delivers Firebase messaging intents straight to FCMService and checks the result: status
 * messages become per-line notifications whose one action shares a link, incomplete or unrelated
 * messages give one error log or nothing, and new tokens are registered with StatusServer under
 * /fcm and kept in the NOTIFICATIONS preferences with a timestamp. Notification checks run right
 * after send(), while token calls finish later, so token tests poll the preferences with waitFor.
 * Errors are read from the FirebaseCrashlytics log tag and analytics events from the
 * FirebaseAnalytics tag, and paths() matches server requests to tokens by their bodies.
 */
package br.com.peltelor.android;

import static br.com.peltelor.android.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import br.com.peltelor.android.activity.MainActivity;
import br.com.peltelor.android.firebase.FCMService;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.RecordedRequest;

import settings.ShareSettings;
import stubs.server.StatusServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * URL sent with the first message only; the second message omits it to show that the stored
     * one is reused.
     */
    private static final String URL = "https://example.org/status/901";

    @BeforeClass
    public static void startServer() {
        TestApp.server();
    }

    @Test
    public void statusMessageShowsNotificationWhoseActionShares() throws Exception {
        TestApp.installProviders();
        final Application app = RuntimeEnvironment.getApplication();
        final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        // Id 901 keys the notification and codigo 4 picks the line: channel A04, its line title
        // and the L04 color, with situacao and descricao joined by " - " as the text.
        send(message("{\"id\":901,\"codigo\":4,\"situacao\":\"Velocidade reduzida\",\"descricao\":\"Falha\",\"url\":\"" + URL + "\"}"));
        Notification notification = notifications.getNotification(901);
        assertEquals("A04", notification.getChannelId());
        assertEquals("Linha 4-Amarela", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Velocidade reduzida - Falha", text(notification));
        final int yellow = app.getColor(R.color.L04);
        assertEquals(yellow, notification.color);
        assertTrue((notification.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The message URL is stored under its id in the URLS_BY_IDS preferences, where later
        // messages without a URL find it.
        assertEquals(URL, app.getSharedPreferences(app.getPackageName() + ".URLS_BY_IDS", Context.MODE_PRIVATE)
                .getString("901", null));
        share(notification, URL, "Linha 4-Amarela - Velocidade reduzida - Falha");

        // The same id replaces the notification; with no url the stored one is shared.
        send(message("{\"id\":901,\"codigo\":4,\"situacao\":\"Normal\",\"descricao\":null,\"url\":null}"));
        // Still one notification: the same id replaced it instead of adding another.
        assertEquals(1, notifications.size());
        notification = notifications.getNotification(901);
        // With descricao null the text is situacao alone, without the separator.
        assertEquals("Normal", text(notification));
        share(notification, URL, "Linha 4-Amarela - Normal");

        // Another id with no url anywhere: its own notification, shared by the base url.
        send(message("{\"id\":902,\"codigo\":4,\"situacao\":\"Normal\"}"));
        assertEquals(2, notifications.size());
        // With neither a message URL nor a stored one, the link is ShareSettings' base URL with
        // the id as a query parameter.
        share(notifications.getNotification(902), new ShareSettings().getBaseUrl() + "?id=902", "Linha 4-Amarela - Normal");
    }

    @Test
    public void incompleteStatusIsRecordedAndOtherMessagesIgnored() throws Exception {
        TestApp.installProviders();
        final ShadowNotificationManager notifications =
                shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
        // The log is cleared before each send so errors() sees only what that send logged.
        ShadowLog.reset();
        // A status with only id and codigo logs one error and posts nothing.
        send(message("{\"id\":903,\"codigo\":4}"));
        assertEquals(1, errors().size());
        ShadowLog.reset();
        // A messaging event without a status extra is ignored: no error and no notification.
        send(new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("other", "x"));
        assertTrue(errors().isEmpty());
        assertEquals(0, notifications.size());
    }

    @Test
    public void newTokenIsRegisteredRenewedHourlyAndReplaced() throws Exception {
        TestApp.installProviders();
        final StatusServer server = TestApp.server();
        final SharedPreferences preferences = notificationPreferences();
        final String first = UUID.randomUUID().toString();
        final String second = UUID.randomUUID().toString();

        // Request count before each step, so paths() looks only at that step's requests.
        int before = server.requests().size();
        newToken(first);
        // Registration finishes asynchronously; the token appears in the preferences once it is
        // done.
        waitFor(() -> first.equals(preferences.getString("token", null)));
        assertTrue(server.tokens().contains(first));
        // Exactly one request carried the token, and it went to the register path.
        assertEquals(Arrays.asList("/fcm/register"), paths(server, before, first));

        // Within the hour the same token is not sent again.
        before = server.requests().size();
        newToken(first);
        // A call that should not happen gives nothing to wait for, so a fixed sleep and an idle
        // give it time before checking that none was made.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(paths(server, before, first).isEmpty());

        // An hour later it is registered again and the time is renewed.
        final long old = preferences.getLong("timestamp", 0) - 3600001L;
        preferences.edit().putLong("timestamp", old).commit();
        newToken(first);
        waitFor(() -> preferences.getLong("timestamp", 0) != old);
        // The renewed time is the current time, so it lies more than an hour after the backdated
        // value.
        assertTrue(preferences.getLong("timestamp", 0) > old + 3600000L);
        // before still counts from the skipped call, so the single register covers both the skip
        // and the renewal.
        assertEquals(Arrays.asList("/fcm/register"), paths(server, before, first));

        // A changed token unregisters the old one, then registers the new.
        before = server.requests().size();
        newToken(second);
        waitFor(() -> second.equals(preferences.getString("token", null)));
        assertTrue(server.tokens().contains(second));
        assertFalse(server.tokens().contains(first));
        // A changed token first unregisters the old one, then registers the new one, in that
        // order.
        assertEquals(Arrays.asList("/fcm/unregister", "/fcm/register"), paths(server, before, first, second));
    }

    @Test
    public void failedTokenCallIsRecordedAndStoresNothing() throws Exception {
        TestApp.installProviders();
        final StatusServer server = TestApp.server();
        final SharedPreferences preferences = notificationPreferences();
        final String first = UUID.randomUUID().toString();
        final String second = UUID.randomUUID().toString();
        // Token calls under /fcm/ are made to fail here; the finally block clears this with null
        // so later tests reach the server.
        server.failRequests("/fcm/");
        try {
            newToken(first);
            waitFor(() -> !errors().isEmpty());
            assertEquals(1, errors().size());
            // A failed register stores neither token nor time, so the next call tries again.
            assertFalse(preferences.contains("token") || preferences.contains("timestamp"));

            server.failRequests(null);
            newToken(first);
            waitFor(() -> first.equals(preferences.getString("token", null)));
            final long time = preferences.getLong("timestamp", 0);

            // A failed unregister keeps the old token and registers nothing.
            server.failRequests("/fcm/");
            ShadowLog.reset();
            // With a token stored, the change starts with an unregister; that call fails, so there
            // is one error, the old token and time stay, and the new token is never registered.
            newToken(second);
            waitFor(() -> !errors().isEmpty());
            assertEquals(1, errors().size());
            assertEquals(first, preferences.getString("token", null));
            assertEquals(time, preferences.getLong("timestamp", 0));
            assertFalse(server.tokens().contains(second));
        } finally {
            server.failRequests(null);
        }
    }

    @Test
    public void mainActivityStartRegistersTheInstallToken() throws Exception {
        TestApp.installProviders();
        final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // Starting MainActivity alone is expected to register and store the token that
            // FirebaseMessaging gives the app.
            final String token = FirebaseMessaging.getInstance().getToken().getResult();
            waitFor(() -> token.equals(notificationPreferences().getString("token", null)));
            assertEquals(token, notificationPreferences().getString("token", null));
            assertTrue(TestApp.server().tokens().contains(token));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    private static Intent message(String status) {
        // A status message carries its JSON in the status extra of a messaging event intent.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("status", status);
    }

    private static void newToken(String token) {
        // Token changes arrive as a NEW_TOKEN intent carrying the token extra.
        send(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
    }

    private static void send(Intent intent) {
        // A fresh FCMService is built, created and started for each intent, so no service instance
        // carries over between sends.
        Robolectric.buildService(FCMService.class, intent).create().startCommand(0, 1);
    }

    private static String text(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    /** Sends the notification's share action and checks the share, the closed shade and the event. */
    private static void share(Notification notification, String url, String title) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // Each status notification has exactly one action, the share.
        assertEquals(1, notification.actions.length);
        // Firing the action's PendingIntent and idling lets its handler run; the share is then the
        // app's next started activity.
        notification.actions[0].actionIntent.send();
        ShadowLooper.idleMainLooper();
        final Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(url, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(title, share.getStringExtra(Intent.EXTRA_TITLE));
        final List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast must close system dialogs, which collapses the notification shade
        // after the share.
        assertEquals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, broadcasts.get(broadcasts.size() - 1).getAction());
        final List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        final String event = events.get(events.size() - 1).msg;
        // The last analytics event must be a share event ending with item_name set to the title;
        // the event text is the failure message.
        assertTrue(event, event.startsWith("share {") && event.endsWith("item_name=" + title + "}"));
    }

    private static SharedPreferences notificationPreferences() {
        final Application app = RuntimeEnvironment.getApplication();
        return app.getSharedPreferences(app.getPackageName() + ".NOTIFICATIONS", Context.MODE_PRIVATE);
    }

    private static List<ShadowLog.LogItem> errors() {
        final List<ShadowLog.LogItem> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            // Only ERROR-level entries under the FirebaseCrashlytics tag count as recorded errors.
            if (item.type == Log.ERROR) {
                errors.add(item);
            }
        }
        return errors;
    }

    /** The paths of the requests since from that carry one of the tokens. */
    private static List<String> paths(StatusServer server, int from, String... tokens) {
        final List<String> paths = new ArrayList<>();
        final List<RecordedRequest> requests = server.requests();
        for (RecordedRequest request : requests.subList(from, requests.size())) {
            // clone() reads a copy of the body buffer, because readUtf8 consumes what it reads and
            // later calls read the same recorded requests.
            final String body = request.getBody().clone().readUtf8();
            for (String token : tokens) {
                // A body holding two of the given tokens adds its path once for each.
                if (body.contains(token)) {
                    paths.add(request.getPath());
                }
            }
        }
        return paths;
    }
}
