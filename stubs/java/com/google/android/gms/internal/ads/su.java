// Stand-in for the internal flags holder of the Google Mobile Ads SDK (play-services-ads, not
// served). X4 lets RequestError hand out its response info.
package com.google.android.gms.internal.ads;

public final class su {

    public static final ku<Boolean> X4 = new ku<>(true);

    private su() {
    }

}
