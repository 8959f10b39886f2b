/*
 * Minimal model holding just the id returned by the lookup by code.
 */
package app.api;

import com.squareup.moshi.Json;

public class StatusId {

    @Json(name = "id")
    private Long id;

    public Long getId() {
        return id;
    }
}
