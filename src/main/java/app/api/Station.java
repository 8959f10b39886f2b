package app.api;

/**
 * The annotations hold the wire names, so renaming a field leaves the JSON unchanged while
 * changing a name value does not.
 */
public class Station {

    @r8.e_2(name = "codigo")
    private Long code;
    @r8.e_2(name = "lat")
    private Double latitude;
    @r8.e_2(name = "lon")
    private Double longitude;
    @r8.e_2(name = "nome")
    private String name;
    @r8.e_2(name = "sigla")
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
