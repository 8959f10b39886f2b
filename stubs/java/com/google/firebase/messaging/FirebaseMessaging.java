// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging,
// not served). The install's token is made once at random and kept in the app's SharedPreferences;
// topic subscriptions complete at once.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.provider.FirebaseInitProvider;

import java.util.UUID;

/**
 * Tasks come back already finished; getToken fails until FirebaseInitProvider has stored the
 * application context.
 */
public class FirebaseMessaging {

    private static final String PREFERENCES = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    @NonNull
    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    @NonNull
    public Task<String> getToken() {
        final Context context = FirebaseInitProvider.getApplicationContext();
        if (context == null) {
            return Tasks.forException(new IllegalStateException("FirebaseInitProvider has not run in this process"));
        }
        final SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        synchronized (FirebaseMessaging.class) {
            String token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
            return Tasks.forResult(token);
        }
    }

    @NonNull
    public Task<Void> subscribeToTopic(@NonNull final String topic) {
        // Any topic succeeds here; Firebase rejects names outside its allowed characters.
        return Tasks.forResult(null);
    }

}
