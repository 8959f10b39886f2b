/*
 * Wraps one mediation result and the AdError derived from its error field, and renders both as
 * JSON; fromAdResult is the only way to create it and gives null for a null result.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.mp;
import com.google.android.gms.internal.ads.vo;

import org.json.JSONException;
import org.json.JSONObject;

public final class MediationInfo {
    private final mp adResult;
    private final AdError adError;

    private MediationInfo(mp adResult) {
        this.adResult = adResult;
        vo responseError = adResult.m;
        // A result without an error leaves adError null, which toJson writes as "null".
        this.adError = responseError == null ? null : responseError.c();
    }

    /**
     * Constructs an instance of {@code MediationInfo} from an {@link mp}, or returns null for null.
     */
    public static MediationInfo fromAdResult(mp adResult) {
        return adResult != null ? new MediationInfo(adResult) : null;
    }

    @RecentlyNonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Adapter", adResult.k);
        obj.put("Latency", adResult.l);

        JSONObject credentials = new JSONObject();
        // Copies every entry of adResult.n under its own key, so an empty map gives an empty
        // Credentials object.
        for (String key : adResult.n.keySet()) {
            credentials.put(key, adResult.n.get(key));
        }
        obj.put("Credentials", credentials);
        // A missing error becomes the string "null", not JSON null.
        obj.put("Ad Error", adError == null ? "null" : adError.toJson());
        return obj;
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        String output = "Error forming toString output.";
        try {
            JSONObject obj = toJson();
            output = obj.toString(2);
        } catch (JSONException e) {
        }
        return output;
    }
}
