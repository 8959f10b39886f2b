/*
 * Moshi model for one station from geo/stations.json. It maps the JSON keys codigo, lat, lon, nome
 * and sigla to code, coordinates, name and acronym, and a field stays null when its key is absent.
 */
package app.api;

import com.squareup.moshi.Json;

public class Station {

    @Json(name = "codigo")
    private Long code;
    @Json(name = "lat")
    private Double latitude;
    @Json(name = "lon")
    private Double longitude;
    @Json(name = "nome")
    private String name;
    @Json(name = "sigla")
    private String acronym;

    public Long getCode() {
        return code;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public String getAcronym() {
        return acronym;
    }
}
