// Stand-in for the Google Mobile Ads SDK's BaseAdView (play-services-ads, not served). Ads are not
// fetched: a load shows a plain placeholder ad and reports it loaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.AdListener;
import app.ads.AdRequest;
import app.ads.MediationInfo;
import app.ads.ResponseInfo;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.AdViewController;
import com.google.android.gms.internal.ads.mp;

import java.util.Collections;
import java.util.UUID;

public class BaseAdView extends FrameLayout {

    /** Height of a standard banner, in dp. */
    private static final int BANNER_HEIGHT_DP = 50;

    protected final AdViewController k = new AdViewController();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdListener adListener;

    private String adUnitId;

    /** The last request this view was given. */
    private AdRequest request;

    public BaseAdView(final Context context, final int adType) {
        super(context);
    }

    public void setAdListener(final AdListener listener) {
        adListener = listener;
    }

    public void setAdUnitId(final String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(final AdRequest request) {
        Preconditions.checkNotNull(request, "AdRequest cannot be null");
        this.request = request;
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
        }
        final long start = SystemClock.elapsedRealtime();
        if (getChildCount() == 0) {
            final TextView placeholder = new TextView(getContext());
            placeholder.setText("Anúncio");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setBackgroundColor(Color.DKGRAY);
            final int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
            addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
        // Posted to the main looper rather than to this view, since the view may not be attached
        // until its listener has heard of the load.
        mainHandler.post(() -> {
            final mp result = new mp(AdMobAdapter.class.getName(), SystemClock.elapsedRealtime() - start,
                    null, Collections.singletonMap("ad_unit_id", adUnitId));
            k.setResponseInfo(new ResponseInfo(UUID.randomUUID().toString(), result.k,
                    Collections.singletonList(MediationInfo.fromAdResult(result))));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }

}
