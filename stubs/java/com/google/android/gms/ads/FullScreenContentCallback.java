// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (play-services-ads, not
// served). Every callback is a no-op, so subclasses override only the ones they need.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

}
