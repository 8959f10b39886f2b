/*
 * Wraps an internal request made by a fluent builder: each setter forwards its value to
 * internalBuilder and returns the same builder, and build() hands that builder to the protected
 * constructor, which creates the internal request once and keeps it for getInternalRequest.
 */
package app.ads;

import android.location.Location;
import android.os.Bundle;

import androidx.annotation.RecentlyNonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.xs;
import com.google.android.gms.internal.ads.ys;

import java.util.Date;

public class AdRequest {
    protected final ys internalRequest;

    public static class Builder {
        protected final xs internalBuilder = new xs();

        public Builder() {
            // Every new builder starts with this fixed string, passed to the same call that
            // setRequestAgent uses.
            internalBuilder.o("B3EEABB8EE11C2BE770B684D95219ECB");
        }

        @RecentlyNonNull
        public Builder addKeyword(@RecentlyNonNull String keywords) {
            internalBuilder.m(keywords);
            return this;
        }

        @RecentlyNonNull
        public Builder addNetworkExtras(@RecentlyNonNull Class<Object> adapterClass, @RecentlyNonNull Bundle networkExtras) {
            internalBuilder.n(adapterClass, networkExtras);
            // Only AdMob extras whose "_emulatorLiveAds" flag is true pass the fixed string again
            // through a second call; Bundle.getBoolean gives false when the key is absent, so all
            // other extras skip this.
            if (adapterClass.equals(AdMobAdapter.class) && networkExtras.getBoolean("_emulatorLiveAds")) {
                internalBuilder.p("B3EEABB8EE11C2BE770B684D95219ECB");
            }
            return this;
        }

        @RecentlyNonNull
        public AdRequest build() {
            // Each call makes a new request from the builder's current state.
            return new AdRequest(this);
        }

        @RecentlyNonNull
        public Builder setLocation(@RecentlyNonNull Location location) {
            internalBuilder.s(location);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setRequestAgent(@RecentlyNonNull String string) {
            // Forwards to the same builder call that the constructor makes with the fixed string.
            internalBuilder.o(string);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setBirthday(@RecentlyNonNull Date birthday) {
            internalBuilder.q(birthday);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setGender(int gender) {
            internalBuilder.r(gender);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setTagForChildDirected(boolean enable) {
            internalBuilder.t(enable);
            return this;
        }

        @Deprecated
        @RecentlyNonNull
        public final Builder setUnderAge(boolean underAge) {
            internalBuilder.u(underAge);
            return this;
        }
    }

    protected AdRequest(@RecentlyNonNull Builder builder) {
        // The second constructor argument is always null here.
        internalRequest = new ys(builder.internalBuilder, null);
    }

    public ys getInternalRequest() {
        return internalRequest;
    }

}
