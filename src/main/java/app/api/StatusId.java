package app.api;

/**
 * Holds only the "id" field of each entry returned by the lookup by codigo.
 */
public class StatusId {

    @r8.e_2(name = "id")
    private Long id;

    public Long getId() {
        return id;
    }
}
