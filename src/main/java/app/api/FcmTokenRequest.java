/*
 * Immutable request body carrying a single token, serialized by Moshi under the JSON key token.
 */
package app.api;

import com.squareup.moshi.Json;

public class FcmTokenRequest {

    @Json(name = "token")
    private final String token;

    public FcmTokenRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
