// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not served): each event
// goes to android.util.Log under the tag "FirebaseAnalytics", with its name and parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.TreeSet;

/**
 * One shared instance, given out for any Context, writes each event as one log line.
 */
public class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";

    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_NAME = "item_name";

        private Param() {
        }
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SHARE = "share";

        private Event() {
        }
    }

    private FirebaseAnalytics() {
    }

    @NonNull
    public static FirebaseAnalytics getInstance(@NonNull final Context context) {
        return INSTANCE;
    }

    /**
     * Logs "name {key=value, ...}", the keys sorted.
     */
    public void logEvent(@NonNull final String name, @Nullable final Bundle params) {
        // Unlike Firebase, which drops events breaking its name and size limits, this stub logs
        // every event.
        final StringBuilder builder = new StringBuilder(name).append(" {");
        if (params != null) {
            String separator = "";
            for (String key : new TreeSet<>(params.keySet())) {
                builder.append(separator).append(key).append('=').append(params.get(key));
                separator = ", ";
            }
        }
        Log.i(TAG, builder.append('}').toString());
    }

}
