package ads;

import android.content.Context;
import android.view.View;

import app.ads.BannerView;

/** Creates the app's banner. */
public final class AdFactory {

    private static final String BANNER_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    private AdFactory() {
    }

    /** The banner gets a view id so that other views can be laid out relative to it. */
    public static BannerView createBannerView(final Context context) {
        final BannerView banner = new BannerView(context);
        banner.setId(View.generateViewId());
        banner.setAdUnitId(BANNER_AD_UNIT_ID);
        return banner;
    }

}
