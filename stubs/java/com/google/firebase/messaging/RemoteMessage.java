// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging,
// not served): a message made from the extras of the service's start intent.
package com.google.firebase.messaging;

import android.os.Bundle;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Bundle bundle;

    public RemoteMessage(@NonNull final Bundle bundle) {
        this.bundle = new Bundle(bundle);
    }

    /**
     * The message's string extras.
     */
    @NonNull
    public Map<String, String> getData() {
        final Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            final Object value = bundle.get(key);
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

}
