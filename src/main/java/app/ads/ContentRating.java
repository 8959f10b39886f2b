/*
 * A rating with two integer levels, an optional label and tags; outside this package instances
 * come from Builder.build(), because the constructor is package-private.
 */
package app.ads;

import androidx.annotation.RecentlyNonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContentRating {
    /**
     * Content rating labels, ordered from the most to the least mature.
     */
    @RecentlyNonNull
    public static final List<String> CONTENT_RATINGS = Arrays.asList("MA", "T", "PG", "G");
    private final int primaryLevel;
    private final int secondaryLevel;
    private final String label;
    private final List<String> tags;

    ContentRating(int primaryLevel, int secondaryLevel, String label, List<String> tags) {
        this.primaryLevel = primaryLevel;
        this.secondaryLevel = secondaryLevel;
        this.label = label;
        this.tags = tags;
    }

    @RecentlyNonNull
    public String getLabel() {
        // A null label reads as "", so a rating built with the builder's default label never
        // returns null here.
        return label == null ? "" : label;
    }

    public int getPrimaryLevel() {
        return primaryLevel;
    }

    public int getSecondaryLevel() {
        return secondaryLevel;
    }

    @RecentlyNonNull
    public List<String> getTags() {
        // Returns a copy, so callers changing the result leave this rating's tags as they are.
        return new ArrayList<>(tags);
    }

    public static class Builder {
        /**
         * Both levels are -1 when build() runs with nothing changed, with the label null and the
         * tags empty.
         */
        private int primaryLevel = -1;
        private int secondaryLevel = -1;
        private String label = null;
        private final List<String> tags = new ArrayList<>();

        @RecentlyNonNull
        public ContentRating build() {
            return new ContentRating(primaryLevel, secondaryLevel, label, tags);
        }
    }
}
