package app.ads;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.internal.ads.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** An ad error with a code, a message, a domain and an optional cause. */
public class AdError {

    private final String errorMessage;

    private final int errorCode;

    private final String errorDomain;

    private final AdError cause;

    public AdError(int errorCode, @RecentlyNonNull String errorMessage, @RecentlyNonNull String errorDomain) {
        this(errorCode, errorMessage, errorDomain, /* cause=*/ null);
    }

    /**
     * AdError constructor.
     *
     * @param errorCode the ad error code.
     * @param errorMessage the ad error message.
     * @param errorDomain the ad error domain.
     * @param cause the ad error cause. May be null.
     */
    public AdError(int errorCode, @RecentlyNonNull String errorMessage, @RecentlyNonNull String errorDomain, AdError cause) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDomain = errorDomain;
        this.cause = cause;
    }

    /**
     * Returns the error code.
     */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the error domain.
     */
    public String getErrorDomain() {
        return errorDomain;
    }

    /**
     * Returns the error's message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Converts this error and its cause to the SDK's internal error type.
     *
     * @return the internal error.
     */
    public final vo toResponseError() {
        // Only one level of cause is converted. The cause's own cause is passed as null.
        vo cause = null;
        if (this.cause != null) {
            cause = new vo(this.cause.errorCode, this.cause.errorMessage, this.cause.errorDomain,
                    /* cause */ null, /* encodedInfo */ null);
        }
        return new vo(errorCode, errorMessage, errorDomain, cause, /* encodedInfo */ null);
    }

    /**
     * Returns the json representation of this AdError.
     *
     * @return the json representation of this AdError.
     */
    @RecentlyNonNull
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("Code", errorCode);
        obj.put("Message", errorMessage);
        obj.put("Domain", errorDomain);
        // A missing cause is written as the string "null", so the key is always present. Unlike
        // toResponseError, the whole cause chain is serialized.
        obj.put("Cause", this.cause == null ? "null" : this.cause.toJson());
        return obj;
    }

    @Override
    @RecentlyNonNull
    public String toString() {
        // On a JSONException this returns the placeholder text instead of throwing.
        String output = "Error forming toString output.";
        try {
            JSONObject obj = toJson();
            // The JSON is indented by two spaces.
            output = obj.toString(2);
        } catch (JSONException e) {
        }
        return output;
    }

}
