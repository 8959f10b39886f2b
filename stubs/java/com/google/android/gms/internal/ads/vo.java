// Stand-in for the internal response error of the Google Mobile Ads SDK (play-services-ads, not
// served): code, message, domain, cause and encoded info, turned back into an app.ads.AdError by c().
package com.google.android.gms.internal.ads;

import app.ads.AdError;

public final class vo {

    private final int code;
    private final String message;
    private final String domain;
    private final vo cause;
    private final String encodedInfo;

    public vo(final int code, final String message, final String domain, final vo cause, final String encodedInfo) {
        this.code = code;
        this.message = message;
        this.domain = domain;
        this.cause = cause;
        this.encodedInfo = encodedInfo;
    }

    public AdError c() {
        return new AdError(code, message, domain, cause == null ? null : cause.c());
    }

}
