package util;

/**
 * Argument checks that fail fast.
 */
public final class Checks {
    private Checks() {
    }

    /**
     * Returns reference unchanged, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
