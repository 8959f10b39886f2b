/*
 * Static helper that forwards the context and listener to ft.a().b, with null between them, and
 * keeps no state.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import app.init.InitializationListener;

import com.google.android.gms.internal.ads.ft;

public class AdsInitializer {
    public static void initialize(@RecentlyNonNull Context context, @RecentlyNonNull InitializationListener listener) {
        ft.a().b(context, null, listener);
    }
}
