// Stand-in for an internal flag of the Google Mobile Ads SDK (play-services-ads, not served): a
// flag with its default value.
package com.google.android.gms.internal.ads;

public final class ku<T> {

    private final T defaultValue;

    public ku(final T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

}
