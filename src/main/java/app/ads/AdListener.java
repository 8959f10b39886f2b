/*
 * Abstract but with no abstract methods: each callback is an empty default, so subclasses override
 * only the events they need.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

public abstract class AdListener  {

    public void onAdClicked(){}

    public void onAdLoaded(){}

    public void onAdFailedToLoad(@RecentlyNonNull RequestError error) {}

    public void onAdClosed(){}

    public void onAdImpression(){}

    public void onAdOpened() {}
}
