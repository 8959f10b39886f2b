package core.text;

/**
 * Decides whether a range of text reads right to left.
 */
public interface TextDirectionHeuristic {
    /**
     * True when the count characters of cs from start read right to left.
     */
    boolean isRtl(CharSequence cs, int start, int count);
}
