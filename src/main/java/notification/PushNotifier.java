/*
 * Handles push-driven status notifications: channel setup in group "A", keeping the server's push
 * token registration current, and posting status notifications. syncToken keeps the last
 * registered token and its time in private preferences. A changed token is unregistered before the
 * new one is registered, and an unchanged token is re-registered at most once an hour.
 * showShareNotification posts to channel "A" plus the two-digit status code, so createChannels
 * must already have created that channel.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.api.FcmTokenRequest;
import app.api.NetworkFactory;
import app.api.Status;
import app.api.StatusApi;
import app.notify.NotificationIntents;
import util.ColorUtils;

import br.com.peltelor.android.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Locale;

public class PushNotifier {
    private static final FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();

    /**
     * Process-wide and unsynchronized; it stays false when the manager is missing, so a later call
     * retries channel setup.
     */
    private static boolean channelsCreated = false;

    public static void createChannels(Context context, Iterable<Status> statuses) {
        if (channelsCreated) {
            return;
        }
        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        NotificationChannelGroup channelGroup = new NotificationChannelGroup("A",
            context.getString(R.string.ctf_automatic_notifications_title));
        notificationManager.createNotificationChannelGroup(channelGroup);

        // Each status yields channel "A" plus its zero-padded code with high importance, e.g. code
        // 4 gives "A04". Codes are not deduplicated here, so a repeated code reuses the same
        // channel id.
        for(Status status : statuses) {
            final String channelId = "A" +
                String.format(Locale.ENGLISH, "%02d", status.getCode());
            final NotificationChannel channel = new NotificationChannel(channelId, Status.formatCode(status.getCode(), true),
                NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string.ctf_automatic_notifications_description, Status.formatCode(status.getCode(), true)));
            channel.setGroup(channelGroup.getId());
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            Integer color = ColorUtils.getLineColor(context, status.getCode());
            if (color != null) {
                channel.enableLights(true);
                channel.setLightColor(color);
            }
            notificationManager.createNotificationChannel(channel);
        }
        channelsCreated = true;
    }

    public static void syncToken(Context context, final String token) {
        // Private preferences named after the package plus ".NOTIFICATIONS". A "timestamp" of -1
        // means never synced, and a null "token" means no token was stored.
        final SharedPreferences preferences = context.getSharedPreferences(context.getPackageName() + ".NOTIFICATIONS", Context.MODE_PRIVATE);
        final long lastSyncTime = preferences.getLong("timestamp", -1);
        final long now = System.currentTimeMillis();
        final String oldToken = preferences.getString("token", null);
        final StatusApi api = NetworkFactory.getApiService(context);
        // Shared completion handler. Retrofit calls onResponse for any HTTP response, including
        // error statuses, so the time and token are stored whenever the server answers. Only
        // transport failures reach onFailure, where they are logged without updating preferences.
        final Callback<Void> callback = new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                final SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("timestamp", now);
                editor.putString("token", token);
                editor.apply();
            }
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                logger.recordException(t);
            }
        };
        // A stored token that differs from the new one is unregistered first, and the new token is
        // registered only after that request gets a response.
        if (oldToken != null && !oldToken.equals(token)) {
            FcmTokenRequest oldTokenRequest = new FcmTokenRequest(oldToken);
            logger.log("oldToken: " + oldTokenRequest.getToken());
            api.unregisterFcm(oldTokenRequest)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        // The new token is registered only from this method. The onFailure path leaves the
                        // stored old token unchanged, so the next call attempts the switch again.
                        FcmTokenRequest newTokenRequest = new FcmTokenRequest(token);
                        logger.log("newToken: " + newTokenRequest.getToken());
                        api.registerFcm(newTokenRequest)
                            .enqueue(callback);
                    }
                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        logger.recordException(t);
                    }
                });
        } else if (lastSyncTime == -1 || lastSyncTime + 3600000L <= now) {
            FcmTokenRequest tokenRequest = new FcmTokenRequest(token);
            logger.log("newToken: " + tokenRequest.getToken());
            api.registerFcm(tokenRequest)
                .enqueue(callback);
        }
    }

    /**
     * Builds a public, high-priority status notification with a share action that carries url. The
     * id serves both as the share payload and, after hashing, as the notification id.
     */
    public static void showShareNotification(Context context, Long id, Long statusCode, String situation,
                                        String description, String url) {
        // Must match the "A" plus two-digit id created in createChannels, e.g. status code 12
        // posts to "A12".
        final String channelId = "A" + String.format(Locale.ENGLISH, "%02d", statusCode);
        final NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, channelId);
        final String statusTitle = Status.formatCode(statusCode, true);
        builder.addAction(R.drawable.ic_baseline_share_24,
            context.getString(R.string.ctf_share),
            NotificationIntents.createNotificationPendingIntent(context, id, statusCode, situation, description, url));

        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(NotificationIntents.getMainPendingIntent(context));
        builder.setContentTitle(statusTitle);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_baseline_directions_subway_notification);
        // The system withdraws this notification after three hours (10800000 ms), and the light
        // flashes 1000 ms on and 3000 ms off when a line color exists.
        builder.setTimeoutAfter(10800000L);
        builder.setDefaults(NotificationCompat.FLAG_SHOW_LIGHTS);
        final Integer notificationColor = ColorUtils.getLineColor(context, statusCode);
        if (notificationColor != null) {
            builder.setColor(notificationColor);
            builder.setLights(notificationColor, 1_000, 3_000);
        }

        // Gives "situation - description", or the situation alone when description is null or empty.
        String content = situation;
        if (description != null && !description.isEmpty()) {
            content += " - ";
            content += description;
        }
        builder.setContentText(content);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);
        builder.setStyle(bigTextStyle);
        // Long.hashCode gives the notification id, so a later notification with the same id
        // replaces this one.
        NotificationManagerCompat.from(context).notify(id.hashCode(), builder.build());
    }
}
