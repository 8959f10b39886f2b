/*
 * Loads the app's interstitial ad and reports the outcome only through the callback the caller
 * passes in.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** Loads the app's interstitial ad. */
public final class AdHelper {

    private static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private AdHelper() {
    }

    public static void loadAd(final Context context, final InterstitialAdLoadCallback callback) {
        // A null location means newBuilder never calls setLocation, so this request carries no
        // location.
        InterstitialAd.load(context, INTERSTITIAL_AD_UNIT_ID, AdRequests.newBuilder(null).build(), callback);
    }

}
