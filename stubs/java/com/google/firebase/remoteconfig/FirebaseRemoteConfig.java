// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config, not served). The console
// is modelled by publish(key, value); fetchAndActivate() makes the values published so far the
// active ones, and a key with no active value answers its default.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    /**
     * The values published on the console, shared by every instance in this process.
     */
    private static final Map<String, String> published = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    @NonNull
    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Publishes a value as the console would; a null value withdraws the key. Apps see it after
     * their next fetchAndActivate().
     */
    public static void publish(@NonNull final String key, @Nullable final String value) {
        synchronized (published) {
            if (value == null) {
                published.remove(key);
            } else {
                published.put(key, value);
            }
        }
    }

    @NonNull
    public synchronized Task<Void> setDefaultsAsync(@NonNull final Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /**
     * Answers whether the active values changed.
     */
    @NonNull
    public synchronized Task<Boolean> fetchAndActivate() {
        final Map<String, String> fetched;
        synchronized (published) {
            fetched = new HashMap<>(published);
        }
        final boolean changed = !fetched.equals(active);
        active.clear();
        active.putAll(fetched);
        return Tasks.forResult(changed);
    }

    @NonNull
    public synchronized String getString(@NonNull final String key) {
        final String value = active.containsKey(key) ? active.get(key) : defaults.get(key);
        return value != null ? value : "";
    }

    /**
     * An active value that is no number falls back to the default, and a missing one to 0.
     */
    public synchronized long getLong(@NonNull final String key) {
        final Long value = parseLong(active.get(key));
        if (value != null) {
            return value;
        }
        final Long defaultValue = parseLong(defaults.get(key));
        return defaultValue != null ? defaultValue : 0L;
    }

    @Nullable
    private static Long parseLong(@Nullable final String value) {
        if (value == null) {
            return null;
        }
        try {
            return Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

}
