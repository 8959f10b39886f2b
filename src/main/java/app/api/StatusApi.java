package app.api;

import java.util.List;

import jb.o_2;
import jb.s_2;

/**
 * Paths are relative to the base URL taken from ShareSettings.
 */
public interface StatusApi {

    @jb.f_2("geo/stations.json")
    hb.b_2<List<Station>> c();

    @jb.f_2("api/status")
    hb.b_2<List<Status>> a();

    @jb.f_2("api/status/id/{id}")
    hb.b_2<Status> d(@s_2("id") Long id);

    /**
     * Looks up by code and returns a list of ids, not full Status objects.
     */
    @jb.f_2("api/status/codigo/{codigo}")
    hb.b_2<List<StatusId>> b(@s_2("codigo") Long code);

    /**
     * Register and unregister both send the token as the request body.
     */
    @o_2("fcm/register")
    hb.b_2<Void> e(@jb.a_2 FcmTokenRequest body);

    @o_2("fcm/unregister")
    hb.b_2<Void> f(@jb.a_2 FcmTokenRequest body);
}
