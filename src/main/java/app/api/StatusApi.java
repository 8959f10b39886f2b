/*
 * Retrofit endpoint declarations, resolved against the base URL that NetworkFactory configures.
 * Lookup by code yields only status ids, and the FCM register and unregister posts send a token
 * body and expect no response body.
 */
package app.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface StatusApi {

    @GET("geo/stations.json")
    Call<List<Station>> getStations();

    @GET("api/status")
    Call<List<Status>> getStatuses();

    @GET("api/status/id/{id}")
    Call<Status> getStatusById(@Path("id") Long id);

    @GET("api/status/codigo/{codigo}")
    Call<List<StatusId>> getStatusByCode(@Path("codigo") Long code);

    @POST("fcm/register")
    Call<Void> registerFcm(@Body FcmTokenRequest body);

    @POST("fcm/unregister")
    Call<Void> unregisterFcm(@Body FcmTokenRequest body);
}
