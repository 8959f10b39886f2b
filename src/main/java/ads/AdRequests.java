package ads;

import android.content.Context;
import android.location.Location;

import app.ads.AdRequest;
import app.ads.AdsInitializer;

/** Starts the ads SDK and builds the app's ad requests. */
public final class AdRequests {

    private AdRequests() {
    }

    public static void initialize(final Context context) {
        // Nothing waits for initialization: ads are requested as their screens need them.
        AdsInitializer.initialize(context, () -> { });
    }

    /** A request builder carrying the location, when there is one. */
    public static AdRequest.Builder newBuilder(final Location location) {
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (location != null) {
            builder.setLocation(location);
        }
        return builder;
    }

}
