// Stand-in for the internal flag reader of the Google Mobile Ads SDK (play-services-ads, not
// served). With no remote flag values here, every flag reads as its default.
package com.google.android.gms.internal.ads;

public final class hq {

    private static final hq INSTANCE = new hq();

    private hq() {
    }

    public static hq c() {
        return INSTANCE;
    }

    public <T> T b(final ku<T> flag) {
        return flag.getDefaultValue();
    }

}
