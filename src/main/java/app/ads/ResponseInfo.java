package app.ads;

import androidx.annotation.RecentlyNonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** What a load reported: the response id, the adapter that served the ad and every adapter's response. */
public final class ResponseInfo {
    private final String responseId;
    private final String mediationAdapterClassName;
    private final List<MediationInfo> adapterResponses;

    public ResponseInfo(String responseId, String mediationAdapterClassName, @RecentlyNonNull List<MediationInfo> adapterResponses) {
        this.responseId = responseId;
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.adapterResponses = adapterResponses;
    }

    @RecentlyNonNull
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        // A missing id or adapter name is written as the string "null", as AdError does for a cause.
        obj.put("Response ID", responseId == null ? "null" : responseId);
        obj.put("Mediation Adapter Class Name", mediationAdapterClassName == null ? "null" : mediationAdapterClassName);
        JSONArray responses = new JSONArray();
        for (MediationInfo adapterResponse : adapterResponses) {
            responses.put(adapterResponse.toJson());
        }
        obj.put("Adapter Responses", responses);
        return obj;
    }
}
