// Stand-in for the Google Mobile Ads SDK's InterstitialAd (play-services-ads, not served). Ads are
// not fetched: a load answers with a placeholder ad on the main thread, and showing it opens a
// plain dialog.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.AdRequest;

import com.google.android.gms.common.internal.Preconditions;

public final class InterstitialAd {

    private InterstitialAd() {
    }

    public static void load(final Context context, final String adUnitId, final AdRequest request,
                            final InterstitialAdLoadCallback loadCallback) {
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Preconditions.checkNotNull(request, "AdRequest cannot be null.");
        Preconditions.checkNotNull(loadCallback, "LoadCallback cannot be null.");
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void show(final Activity activity) {
        new AlertDialog.Builder(activity).setMessage("Anúncio").show();
    }

}
