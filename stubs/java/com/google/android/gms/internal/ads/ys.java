// Stand-in for the internal ad request of the Google Mobile Ads SDK (play-services-ads, not
// served): a copy of what the builder held when the request was built. With no ad server here,
// nothing reads it back.
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ys {

    private final Set<String> keywords;
    private final Map<String, Bundle> networkExtras;
    private final Set<String> testDevices;
    private final String requestAgent;
    private final Date birthday;
    private final int gender;
    private final Location location;
    private final int tagForChildDirected;
    private final int underAge;

    public ys(final xs builder, final Object ignored) {
        keywords = Collections.unmodifiableSet(new HashSet<>(builder.keywords));
        networkExtras = Collections.unmodifiableMap(new HashMap<>(builder.networkExtras));
        testDevices = Collections.unmodifiableSet(new HashSet<>(builder.testDevices));
        requestAgent = builder.requestAgent;
        birthday = builder.birthday;
        gender = builder.gender;
        location = builder.location;
        tagForChildDirected = builder.tagForChildDirected;
        underAge = builder.underAge;
    }

}
