// Stand-in for the internal ad result of the Google Mobile Ads SDK (play-services-ads, not served):
// the adapter class name, the load latency in milliseconds, the error (null when none) and the
// adapter's credentials.
package com.google.android.gms.internal.ads;

import java.util.Map;

public final class mp {

    public final String k;
    public final long l;
    public final vo m;
    public final Map<String, String> n;

    public mp(final String adapterClassName, final long latencyMillis, final vo error, final Map<String, String> credentials) {
        this.k = adapterClassName;
        this.l = latencyMillis;
        this.m = error;
        this.n = credentials;
    }

}
