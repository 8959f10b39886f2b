package app.api;

/**
 * Request body for register and unregister, written with the key "token".
 */
public class FcmTokenRequest {

    @r8.e_2(name = "token")
    private final String token;

    public FcmTokenRequest(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
