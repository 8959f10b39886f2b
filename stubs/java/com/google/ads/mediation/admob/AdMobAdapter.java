// Stand-in for the Google Mobile Ads SDK's AdMob mediation adapter (play-services-ads, not served):
// its class names the network extras of a request and the adapter of a placeholder ad.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
