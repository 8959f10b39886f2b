/*
 * Receives Firebase Cloud Messaging data messages that carry a status as JSON under the "status"
 * key and turns them into share notifications. It also stores each status URL by id in private
 * preferences. Refreshed registration tokens are forwarded to PushNotifier for syncing.
 */
package br.com.peltelor.android.firebase;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.Map;

import notification.PushNotifier;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    private static final FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

    @Override
    public void onMessageReceived(@NonNull final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        final Map<String, String> data = Collections.unmodifiableMap(remoteMessage.getData());
        // Messages with no data, or with no status entry, are ignored.
        if (data.size() > 0) {
            final String statusJSON = data.get("status");
            if (statusJSON != null) {
                try {
                    final JSONObject statusObject = new JSONObject(statusJSON);
                    // id, codigo and situacao are required. A missing or wrongly typed field
                    // throws JSONException, which is reported, and no notification is shown.
                    final Long id = statusObject.getLong("id");
                    final Long code = statusObject.getLong("codigo");
                    final String situation = statusObject.getString("situacao");
                    String description = null;
                    // descricao and url are optional; if absent or JSON null they stay null.
                    if (!statusObject.isNull("descricao")) {
                        description = statusObject.getString("descricao");
                    }
                    String url = null;
                    if (!statusObject.isNull("url")) {
                        url = statusObject.getString("url");
                        final SharedPreferences.Editor editor = getSharedPreferences(
                                getPackageName() + ".URLS_BY_IDS",
                                Context.MODE_PRIVATE).edit();
                        // The key is the id as decimal text, so id 42 is stored under "42". A
                        // later message with the same id overwrites it, and apply writes to disk
                        // asynchronously.
                        editor.putString(id.toString(), url);
                        editor.apply();
                    }
                    PushNotifier.showShareNotification(this, id, code, situation,
                            description, url);
                } catch (final JSONException e) {
                    crashlytics.recordException(e);
                }
            }
        }
    }

    @Override
    public void onNewToken(@NonNull final String token) {
        super.onNewToken(token);
        PushNotifier.syncToken(this, token);
    }

}
