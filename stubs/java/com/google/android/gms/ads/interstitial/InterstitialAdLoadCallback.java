// Stand-in for the Google Mobile Ads SDK's InterstitialAdLoadCallback (play-services-ads, not
// served). The callback is a no-op, so subclasses override it as they need.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(final InterstitialAd ad) {
    }

}
