// Stand-in for the Google Mobile Ads SDK's AppOpenAd (play-services-ads, not served). Ads are not
// fetched: a load answers with a placeholder ad on the main thread, and showing it opens a plain
// dialog whose dismissal ends the ad.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.ads.AdRequest;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.common.internal.Preconditions;

public final class AppOpenAd {

    public static final int APP_OPEN_AD_ORIENTATION_PORTRAIT = 1;

    private FullScreenContentCallback fullScreenContentCallback;

    private AppOpenAd() {
    }

    public static void load(final Context context, final String adUnitId, final AdRequest request,
                            final int orientation, final AppOpenAdLoadCallback loadCallback) {
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Preconditions.checkNotNull(request, "AdRequest cannot be null.");
        Preconditions.checkNotNull(loadCallback, "LoadCallback cannot be null.");
        // Here the arguments are only checked for null, and every load succeeds. The real SDK
        // requests an ad for this unit and request, and can report a load failure instead.
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new AppOpenAd()));
    }

    public void setFullScreenContentCallback(final FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(final Activity activity) {
        final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("Anúncio").create();
        dialog.setOnDismissListener(shownDialog -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdShowedFullScreenContent();
        }
    }

    public abstract static class AppOpenAdLoadCallback {

        public void onAdLoaded(final AppOpenAd ad) {
        }

    }

}
