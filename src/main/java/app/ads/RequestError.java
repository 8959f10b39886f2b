/*
 * An AdError that also carries response info, exposed by getResponseInfo and added to the JSON
 * under "Response Info".
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;
import androidx.annotation.RecentlyNullable;

import com.google.android.gms.internal.ads.hq;
import com.google.android.gms.internal.ads.ku;
import com.google.android.gms.internal.ads.su;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestError extends AdError {
    private final ResponseInfo responseInfo;

    public RequestError(int errorCode, @RecentlyNonNull String errorMessage, @RecentlyNonNull String errorDomain, AdError cause, ResponseInfo responseInfo) {
        super(errorCode, errorMessage, errorDomain, cause);
        this.responseInfo = responseInfo;
    }

    @Override
    @RecentlyNonNull
    public final JSONObject toJson() throws JSONException {
        JSONObject obj = super.toJson();
        // Reads through the getter rather than the field, so while the flag is off the JSON shows
        // "null" even when info was stored.
        ResponseInfo responseInfo = getResponseInfo();
        obj.put("Response Info", responseInfo == null ? "null" : responseInfo.toJson());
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

    /** Returns the response info only while the SDK flag allows it. */
    @RecentlyNullable
    public ResponseInfo getResponseInfo() {
        ku<Boolean> flag = su.X4;
        // The flag is read on every call, so the same error may return its info at one time and
        // null at another.
        return hq.c().b(flag).booleanValue() ? responseInfo : null;
    }
}
