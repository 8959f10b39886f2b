package app.ads;

import android.content.Context;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.ads.b_2;

/**
 * Banner view created from a context alone. Its response info comes from the inherited k.
 */
public final class BannerView extends b_2 {
    public BannerView(@RecentlyNonNull Context context) {
        super(context, 0);
        com.google.android.gms.common.internal.a_2.j(context, "Context cannot be null");
    }

    @RecentlyNonNull
    public final BannerInfo getResponseInfo() {
        return k.w();
    }
}
