/*
 * A BaseAdView subclass created with 0 as its second super argument; getResponseInfo returns what
 * the inherited k.w() gives.
 */
package app.ads;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.common.internal.Preconditions;

public final class BannerView extends BaseAdView {
    public BannerView(@RecentlyNonNull Context context) {
        super(context, 0);
        // Throws NullPointerException with this message when context is null.
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    @RecentlyNonNull
    public final ResponseInfo getResponseInfo() {
        return k.w();
    }
}
