// Stand-in for the internal initializer of the Google Mobile Ads SDK (play-services-ads, not
// served). There is nothing to start here, so initializing only reports completion on the main
// thread.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.init.InitializationListener;

import com.google.android.gms.common.internal.Preconditions;

public final class ft {

    private static final ft INSTANCE = new ft();

    private ft() {
    }

    public static ft a() {
        return INSTANCE;
    }

    public void b(final Context context, final Object ignored, final InitializationListener listener) {
        Preconditions.checkNotNull(context, "Context cannot be null");
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onInitializationComplete);
        }
    }

}
