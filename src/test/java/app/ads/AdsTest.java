/*
 * Robolectric tests of the app's ad wrappers. They cover the JSON that AdError and RequestError
 * print for nested causes and response info, how AdRequest.Builder fills the SDK's internal
 * request, and that initializing the SDK and loading a banner finish on the main looper. SDK
 * fields are read and set by reflection; the first test flips an SDK flag and sets it back to true
 * in finally.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.internal.ads.mp;
import com.google.android.gms.internal.ads.su;
import com.google.android.gms.internal.ads.vo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** What the SDK's request stand-in keeps. */
    private static List<Object> fields(Object request, String... names) {
        // Reads each named field by reflection, in the order given, so one assertEquals can check
        // many fields against a list.
        final List<Object> values = new ArrayList<>();
        for (String name : names) {
            values.add(ReflectionHelpers.getField(request, name));
        }
        return values;
    }

    @Test
    public void errorsPrintTheirCauseChainAndResponseInfo() throws Exception {
        // Builds a three-level chain, outer to middle to root, where root has no cause.
        final AdError root = new AdError(3, "root", "net");
        final AdError error = new AdError(1, "outer", "sdk", new AdError(2, "middle", "sdk", root));
        final JSONObject json = error.toJson();
        assertEquals("root", json.getJSONObject("Cause").getJSONObject("Cause").getString("Message"));
        // A missing cause is written as the string "null", not as a JSON null.
        assertEquals("null", root.toJson().getString("Cause"));
        assertEquals(json.toString(2), error.toString());
        // the SDK's error keeps one level of cause
        final JSONObject converted = error.toResponseError().c().toJson().getJSONObject("Cause");
        // After conversion, outer's cause is middle, and middle's own cause is already cut to
        // "null".
        assertEquals("middle null", converted.getString("Message") + " " + converted.getString("Cause"));

        final mp result = new mp("Adapter", 12, new vo(4, "no fill", "sdk", null, null), Map.of("id", "unit"));
        final ResponseInfo info = new ResponseInfo(null, "Adapter", List.of(MediationInfo.fromAdResult(result)));
        final RequestError requestError = new RequestError(5, "failed", "sdk", error, info);
        final JSONObject infoJson = new JSONObject(requestError.toString()).getJSONObject("Response Info");
        assertEquals("null", infoJson.getString("Response ID"));
        assertEquals("{\"Adapter\":\"Adapter\",\"Latency\":12,\"Credentials\":{\"id\":\"unit\"},\"Ad Error\":"
                + new AdError(4, "no fill", "sdk").toJson() + "}", infoJson.getJSONArray("Adapter Responses").getString(0));
        // An adapter result with no error writes Ad Error as "null"; a null result gives no
        // MediationInfo at all.
        assertEquals("null", MediationInfo.fromAdResult(new mp("A", 1, null, Map.of())).toJson().getString("Ad Error"));
        assertNull(MediationInfo.fromAdResult(null));
        // A RequestError without response info writes "null" under Response Info.
        assertEquals("null", new RequestError(5, "failed", "sdk", null, null).toJson().getString("Response Info"));
        // the SDK's flag hides the response info
        ReflectionHelpers.setField(su.X4, "defaultValue", false);
        // The finally block resets the flag even if an assertion fails, so later tests are not
        // affected.
        try {
            assertNull(requestError.getResponseInfo());
            assertEquals("null", requestError.toJson().getString("Response Info"));
        } finally {
            ReflectionHelpers.setField(su.X4, "defaultValue", true);
        }
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    @Test
    public void requestBuilderHandsItsStateToTheSdk() {
        // The double casts let both classes pass to addNetworkExtras as Class<Object>.
        final Class<Object> adMob = (Class<Object>) (Class<?>) AdMobAdapter.class;
        final Class<Object> other = (Class<Object>) (Class<?>) String.class;
        final Bundle live = new Bundle();
        live.putBoolean("_emulatorLiveAds", true);
        final Location location = new Location("gps");
        final Date birthday = new Date(0);
        final Object request = new AdRequest.Builder().addKeyword("metro").addKeyword("trem")
                .addNetworkExtras(adMob, live).setLocation(location)
                .setBirthday(birthday).setGender(2).setTagForChildDirected(true).setUnderAge(false)
                .build().getInternalRequest();
        // This value is expected both in testDevices and as requestAgent when AdMob's extras carry
        // _emulatorLiveAds.
        final String device = "B3EEABB8EE11C2BE770B684D95219ECB";
        // Booleans reach the SDK as ints: true for child-directed gives 1 and false for under-age
        // gives 0, while gender stays 2.
        assertEquals(List.of(Set.of("metro", "trem"), Map.of(adMob.getName(), live), Set.of(device),
                device, location, birthday, 2, 1, 0), fields(request, "keywords", "networkExtras", "testDevices",
                "requestAgent", "location", "birthday", "gender", "tagForChildDirected", "underAge"));
        // only AdMob's extras asking for live ads name the emulator as a test device
        final Object plain = new AdRequest.Builder().setRequestAgent("agent").addNetworkExtras(other, live)
                .addNetworkExtras(adMob, new Bundle()).build().getInternalRequest();
        // The live flag under another class and an empty AdMob bundle add no test device, and the
        // request agent that was set is kept.
        assertEquals(List.of(Set.of(), "agent"), fields(plain, "testDevices", "requestAgent"));
    }

    @Test
    public void sdkStartsBannerReportsItsResponse() throws Exception {
        final boolean[] initialized = {false};
        AdsInitializer.initialize(RuntimeEnvironment.getApplication(), () -> initialized[0] = true);
        final BannerView banner = new BannerView(RuntimeEnvironment.getApplication());
        banner.setAdUnitId("unit");
        banner.loadAd(new AdRequest.Builder().build());
        // Runs the queued main-looper tasks so that the init callback and the banner load finish
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(initialized[0]);
        // The banner's response info must carry the ad unit id under Credentials.
        assertTrue(banner.getResponseInfo().toJson().toString().contains("\"Credentials\":{\"ad_unit_id\":\"unit\"}"));
    }
}
