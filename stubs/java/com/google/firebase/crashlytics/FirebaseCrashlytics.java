// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics, not served): what it
// records goes to android.util.Log under the tag "FirebaseCrashlytics".
package com.google.firebase.crashlytics;

import android.util.Log;

import androidx.annotation.NonNull;

public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    @NonNull
    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(@NonNull final Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public void log(@NonNull final String message) {
        Log.i(TAG, message);
    }

}
