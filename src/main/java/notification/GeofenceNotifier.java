/*
 * Shows quiet notifications when the device is near a station, with one channel per line code
 * inside a dedicated group. createChannels has to run before a notification is posted, because
 * showGeofenceNotification posts to channel "G" plus the two-digit status code and expects that
 * channel to exist. Channel setup runs at most once per process, guarded by a static flag.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.api.Station;
import app.api.Status;
import app.notify.NotificationIntents;
import util.ColorUtils;

import br.com.peltelor.android.R;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class GeofenceNotifier {
    private static final FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();

    /**
     * Process-wide and unsynchronized. It is set only after every channel is created, so an early
     * return leaves it false and the next call tries again.
     */
    private static boolean channelsCreated = false;

    public static void createChannels(Context context, Iterable<Station> stations) {
        if (channelsCreated) {
            return;
        }
        // Without a NotificationManager, the method returns and leaves channelsCreated false.
        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager == null) {
            return;
        }
        final NotificationChannelGroup channelGroup = new NotificationChannelGroup("G",
            context.getString(R.string.ctf_geolocation_notifications_title));
        notificationManager.createNotificationChannelGroup(channelGroup);

        // Several stations can share a code; this set makes each code produce exactly one channel.
        // Codes are boxed Longs and are compared by value.
        final Set<Long> addedCodes = new HashSet<>();

        for(Station station : stations) {
            if (addedCodes.contains(station.getCode())) {
                continue;
            }
            addedCodes.add(station.getCode());
            // Zero-padded to at least two digits in the English locale, e.g. code 3 gives "G03"
            // and 12 gives "G12". This must match the id built in buildGeofenceNotification.
            final String channelId = "G" +
                String.format(Locale.ENGLISH, "%02d", station.getCode());
            final NotificationChannel channel = new NotificationChannel(channelId, Status.formatCode(station.getCode(), true),
                NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(R.string.ctf_geolocation_notifications_description, Status.formatCode(station.getCode(), true)));
            channel.setGroup(channelGroup.getId());
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // A null color leaves the channel without a light setting.
            final Integer color = ColorUtils.getLineColor(context, station.getCode());
            if (color != null) {
                channel.enableLights(true);
                channel.setLightColor(color);
            }
            notificationManager.createNotificationChannel(channel);
        }
        channelsCreated = true;
    }

    /**
     * Unpacks the status fields. Its id is used both as the share action's payload and as the
     * notification id.
     */
    public static void showGeofenceNotification(Context context, String stationName, String stationAcronym, Status status) {
        buildGeofenceNotification(context, stationName, stationAcronym, status.getId(), status.getCode(), status.getSituation(), status.getDescription());
    }

    private static void buildGeofenceNotification(Context context, String stationName, String stationAcronym, Long id, Long statusCode, String situation, String description) {
        if (stationAcronym != null) {
            logger.log("Geofence: " + stationAcronym);
        }
        // Uses the same id scheme as createChannels, keyed by the status code, so the notification
        // lands in the channel created for a station with that code.
        final String channelId = "G" + String.format(Locale.ENGLISH, "%02d", statusCode);
        final NotificationCompat.Builder builder =
            new NotificationCompat.Builder(context, channelId);
        final String statusTitle = Status.formatCode(statusCode, true);

        // The share action passes a null url, unlike the push notifications.
        builder.addAction(R.drawable.ic_baseline_share_24,
            context.getString(R.string.ctf_share),
            NotificationIntents.createNotificationPendingIntent(context, id, statusCode, situation, description, null));

        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setContentIntent(NotificationIntents.getMainPendingIntent(context));

        if (stationName != null) {
            builder.setContentTitle(context.getString(R.string.ctf_station_nearby, stationName, statusTitle));
        } else {
            builder.setContentTitle(statusTitle);
        }

        // Secret visibility hides this notification on the lock screen, and the system withdraws
        // it after one hour (3600000 ms).
        builder.setVisibility(NotificationCompat.VISIBILITY_SECRET);
        builder.setSmallIcon(R.drawable.ic_baseline_location_on_notification);
        builder.setTimeoutAfter(3600000L);
        builder.setDefaults(NotificationCompat.FLAG_SHOW_LIGHTS);
        final Integer notificationColor = ColorUtils.getLineColor(context, statusCode);
        if (notificationColor != null) {
            builder.setColor(notificationColor);
            // The light flashes 1000 ms on and 3000 ms off, in the line color when one is known.
            builder.setLights(notificationColor, 1_000, 3_000);
        }


        // Appends the description after " - " only when it is non-empty, e.g. "Normal" with ""
        // stays "Normal".
        String content = situation;
        if (description != null && !description.isEmpty()) {
            content += " - ";
            content += description;
        }
        builder.setContentText(content);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(content);
        builder.setStyle(bigTextStyle);
        // Long.hashCode folds the id into an int as value XOR (value >>> 32), e.g. id 7 gives 7;
        // posting again with the same id replaces the earlier notification.
        NotificationManagerCompat.from(context).notify(id.hashCode(), builder.build());
    }
}
