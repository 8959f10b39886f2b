package font;

import androidx.core.util.Preconditions;

/**
 * Names a font provider by its authority and package, and the query that provider is asked.
 */
public final class FontRequest {
    private final String providerAuthority;
    private final String providerPackage;
    private final String query;
    /**
     * "<authority>-<package>-<query>", so equal requests share one cache key.
     */
    private final String id;

    public FontRequest(String providerAuthority, String providerPackage, String query) {
        this.providerAuthority = Preconditions.checkNotNull(providerAuthority);
        this.providerPackage = Preconditions.checkNotNull(providerPackage);
        this.query = Preconditions.checkNotNull(query);
        this.id = providerAuthority + "-" + providerPackage + "-" + query;
    }

    public String getProviderAuthority() {
        return providerAuthority;
    }

    public String getProviderPackage() {
        return providerPackage;
    }

    public String getQuery() {
        return query;
    }

    public String getId() {
        return id;
    }
}
