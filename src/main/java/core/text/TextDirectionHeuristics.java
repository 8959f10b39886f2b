/*
 * Decides whether a run of text should be laid out right to left. Each public heuristic pairs an
 * optional scanning algorithm with a fallback direction. The base class checks the range, runs the
 * algorithm over the characters, and uses the fallback when there is no algorithm or no strong
 * character is found. LTR and RTL never scan the text, and the first-strong variants stop at the
 * first character with a strong direction.
 */
package core.text;

import androidx.core.text.TextUtilsCompat;

import java.util.Locale;

public final class TextDirectionHeuristics {

    public static final TextDirectionHeuristic LTR =
            new DefaultedHeuristic(null, false);

    public static final TextDirectionHeuristic RTL =
            new DefaultedHeuristic(null, true);

    public static final TextDirectionHeuristic FIRST_STRONG_LTR =
            new DefaultedHeuristic(FirstStrongAlgorithm.INSTANCE, false);

    public static final TextDirectionHeuristic FIRST_STRONG_RTL =
            new DefaultedHeuristic(FirstStrongAlgorithm.INSTANCE, true);

    static {
        AnyStrongAlgorithm anyStrongRtl = AnyStrongAlgorithm.RTL;
        LocaleTextDirectionHeuristic locale = LocaleTextDirectionHeuristic.INSTANCE;
    }

    // Direction results: 0 = RTL, 1 = LTR, 2 = unknown.
    private interface TextDirectionAlgorithm {

        int resolveDirection(CharSequence cs, int start, int count);
    }

    /**
     * Holds the shared range check and dispatch; subclasses supply only the fallback direction
     * through defaultIsRtl.
     */
    private abstract static class TextDirectionHeuristicBase
            implements TextDirectionHeuristic {
        private final TextDirectionAlgorithm algorithm;

        TextDirectionHeuristicBase(TextDirectionAlgorithm algorithm) {
            this.algorithm = algorithm;
        }

        protected abstract boolean defaultIsRtl();

        private boolean isRtlByAlgorithm(CharSequence cs,
                              int start, int count) {
            switch (algorithm.resolveDirection(cs, start, count)) {
                case 0:
                    return true;
                case 1:
                    return false;
                default:
                    // Any other result, including the unknown case, defers to the subclass
                    // fallback.
                    return defaultIsRtl();
            }
        }

        @Override
        public boolean isRtl(CharSequence cs,
                             int start, int count) {
            // Rejects null text or a range that doesn't fit. With length 5, start 3 and count 3, 5
            // - 3 = 2 is below 3, so it throws. Writing the end check as a subtraction avoids the
            // overflow that start + count could hit.
            if (cs == null || start < 0 || count < 0
                    || cs.length() - count < start) {
                throw new IllegalArgumentException();
            }
            return (algorithm == null)
                    ? defaultIsRtl() : isRtlByAlgorithm(cs, start, count);
        }
    }



    private static class DefaultedHeuristic extends TextDirectionHeuristicBase {
        private final boolean rtlDefault;

        DefaultedHeuristic(TextDirectionAlgorithm algorithm, boolean rtlDefault) {
            super(algorithm);
            this.rtlDefault = rtlDefault;
        }

        @Override
        protected boolean defaultIsRtl() {
            return rtlDefault;
        }
    }

    /**
     * Checks every character in the range for a strong direction. With rtl set, any RTL character
     * returns 0 at once; if only LTR characters were seen it returns 1, and if none were seen it
     * returns 2. With rtl clear the two roles swap.
     */
    private static class AnyStrongAlgorithm implements TextDirectionAlgorithm {
        static final AnyStrongAlgorithm RTL = new AnyStrongAlgorithm(true);
        private final boolean rtl;

        private AnyStrongAlgorithm(boolean rtl) {
            this.rtl = rtl;
        }

        @Override
        public int resolveDirection(CharSequence cs, int start, int count) {
            boolean haveStrong = false;
            final int e = count + start;
            for (int i = start; i < e; ++i) {
                switch (TextDirectionHeuristics.resultForAnyStrong(
                        Character.getDirectionality(cs.charAt(i)))) {
                    case 0:
                        if (rtl) {
                            return 0;
                        }
                        haveStrong = true;
                        break;
                    case 1:
                        if (!rtl) {
                            return 1;
                        }
                        haveStrong = true;
                        break;
                    default:
                        break;
                }
            }
            if (haveStrong) {
                return rtl ? 1 : 0;
            }
            return 2;
        }
    }

    /**
     * Returns the class of the first character that resultForFirstStrong treats as strong, and the
     * loop stops once result leaves 2. For a space followed by an Arabic letter, the space gives 2
     * and the letter gives 0.
     */
    private static class FirstStrongAlgorithm implements TextDirectionAlgorithm {
        static final FirstStrongAlgorithm INSTANCE = new FirstStrongAlgorithm();

        @Override
        public int resolveDirection(CharSequence cs, int start, int count) {
            int result = 2;
            final int e = count + start;
            for (int i = start; i < e && result == 2; ++i) {
                result = TextDirectionHeuristics.resultForFirstStrong(
                        Character.getDirectionality(cs.charAt(i)));
            }
            return result;
        }
    }

    /**
     * Has no algorithm, so isRtl ignores the text and reports RTL exactly when the default locale
     * lays out right to left.
     */
    private static class LocaleTextDirectionHeuristic extends TextDirectionHeuristicBase {
        static final LocaleTextDirectionHeuristic INSTANCE =
                new LocaleTextDirectionHeuristic();

        LocaleTextDirectionHeuristic() {
            super(null );
        }

        @Override
        protected boolean defaultIsRtl() {
            return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault())
                    == 1;
        }
    }

    /**
     * Besides plain LTR and RTL letters, this treats the embedding and override format characters
     * as strong, so a leading RTL override alone decides the result.
     */
    static int resultForFirstStrong(int dir) {
        switch (dir) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return 1;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return 0;
            default:
                switch (dir) {
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_EMBEDDING:
                    case Character.DIRECTIONALITY_LEFT_TO_RIGHT_OVERRIDE:
                        return 1;
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING:
                    case Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE:
                        return 0;
                    default:
                        return 2;
                }
        }
    }

    /**
     * Unlike resultForFirstStrong, this counts only letter directionality, so embedding and
     * override characters return 2 here.
     */
    static int resultForAnyStrong(int dir) {
        switch (dir) {
            case Character.DIRECTIONALITY_LEFT_TO_RIGHT:
                return 1;
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT:
            case Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC:
                return 0;
            default:
                return 2;
        }
    }



}
