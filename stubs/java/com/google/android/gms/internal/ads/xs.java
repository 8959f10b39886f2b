// Stand-in for the internal ad request builder of the Google Mobile Ads SDK (play-services-ads,
// not served): it keeps what app.ads.AdRequest.Builder hands it.
package com.google.android.gms.internal.ads;

import android.location.Location;
import android.os.Bundle;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class xs {

    final Set<String> keywords = new HashSet<>();
    final Map<String, Bundle> networkExtras = new HashMap<>();
    final Set<String> testDevices = new HashSet<>();
    String requestAgent;
    Date birthday;
    int gender = -1;
    Location location;
    int tagForChildDirected = -1;
    int underAge = -1;

    public void m(final String keyword) {
        keywords.add(keyword);
    }

    public void n(final Class<?> adapterClass, final Bundle extras) {
        networkExtras.put(adapterClass.getName(), extras);
    }

    public void o(final String agent) {
        requestAgent = agent;
    }

    public void p(final String deviceId) {
        testDevices.add(deviceId);
    }

    public void q(final Date date) {
        birthday = date;
    }

    public void r(final int value) {
        gender = value;
    }

    public void s(final Location value) {
        location = value;
    }

    public void t(final boolean enable) {
        tagForChildDirected = enable ? 1 : 0;
    }

    public void u(final boolean enable) {
        underAge = enable ? 1 : 0;
    }

}
