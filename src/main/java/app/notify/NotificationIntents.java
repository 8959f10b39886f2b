package app.notify;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import br.com.peltelor.android.activity.MainActivity;
import br.com.peltelor.android.application.GeofenceBroadcastReceiver;
import br.com.peltelor.android.application.LocationBroadcastReceiver;
import br.com.peltelor.android.application.NotificationBroadcastReceiver;

/**
 * Caches one PendingIntent per receiver or activity. The getters are synchronized, so concurrent
 * first calls still create only a single instance.
 */
public class NotificationIntents {

    private static PendingIntent geofenceIntent;

    public synchronized static PendingIntent getGeofencePendingIntent(Context context) {

        // The intent is created on the first call and reused after that, even when a later call
        // passes a different context.
        if(geofenceIntent == null) {

            Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
            // The action is the receiver's class name, so the receiver can tell these broadcasts
            // apart by action.
            intent.setAction(getGeofenceActionName());

            // The location service fills in the event, so the intent stays mutable. FLAG_MUTABLE
            // is given only from S, where it is required and the constant exists.
            geofenceIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT
            );

        }

        return geofenceIntent;

    }

    public static String getGeofenceActionName() {
        return GeofenceBroadcastReceiver.class.getName();
    }

    /**
     * Locations Pending Intent
     */
    private static PendingIntent locationIntent;

    public synchronized static PendingIntent getLocationPendingIntent(Context context) {

        if (locationIntent == null) {
            Intent intent = new Intent(context, LocationBroadcastReceiver.class);
            intent.setAction(getLocationActionName());
            // This also uses request code 0. It stays separate from the geofence intent because
            // the target component differs. Mutable like the geofence intent, for the locations.
            locationIntent = PendingIntent.getBroadcast(context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT
            );
        }

        return locationIntent;

    }

    public static String getLocationActionName() {
        return LocationBroadcastReceiver.class.getName();
    }

    /**
     * Main Pending Intent
     */
    private static PendingIntent mainIntent;

    public synchronized static PendingIntent getMainPendingIntent(Context context) {

        if (mainIntent == null) {

            Intent intent = new Intent(context, MainActivity.class);

            mainIntent = PendingIntent.getActivity(
                    context, 0, intent,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                            PendingIntent.FLAG_UPDATE_CURRENT
            );

        }

        return mainIntent;

    }

    /**
     * @param context Context
     * @param id Notification ID
     * @param code Status code
     * @param situation Status situation
     * @param description Status description (optional)
     * @param url Status URL (optional)
     * @return Pending Intent
     */
    public static PendingIntent createNotificationPendingIntent(Context context, Long id, Long code, String situation, String description, String url) {

        // Each call builds a fresh intent. Nothing here is cached, so each notification can carry
        // its own extras.
        Intent intent = new Intent(context, NotificationBroadcastReceiver.class);
        intent.setAction(getNotificationActionName());

        Bundle bundle = new Bundle();
        // putLong unboxes id and code, so a null for either throws here. The receiver has to read
        // these exact keys.
        bundle.putLong("id", id);
        bundle.putLong("codigo", code);
        bundle.putString("situacao", situation);
        bundle.putString("descricao", description);
        bundle.putString("url", url);

        intent.putExtras(bundle);

        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                PendingIntent.FLAG_UPDATE_CURRENT;

        // The request code comes from id.hashCode(), so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras when the same id is used again. Ids with equal
        // hashes share one; for example, 5 and 21474836480 both hash to 5.
        return PendingIntent.getBroadcast(context, id.hashCode(), intent, flags);

    }

    public static String getNotificationActionName() {
        return NotificationBroadcastReceiver.class.getName();
    }


}
