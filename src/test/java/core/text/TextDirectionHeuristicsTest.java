/*
 * Checks the four shared direction heuristics on Hebrew and Latin texts. Fixed LTR and RTL ignore
 * the text. The first-strong heuristics follow the first strongly directional character in the
 * range, and fall back to their own default when there is none. A range that is missing or lies
 * outside the text throws IllegalArgumentException.
 */
package core.text;

import static core.text.TextDirectionHeuristics.FIRST_STRONG_LTR;
import static core.text.TextDirectionHeuristics.FIRST_STRONG_RTL;
import static core.text.TextDirectionHeuristics.LTR;
import static core.text.TextDirectionHeuristics.RTL;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextDirectionHeuristicsTest {

    /**
     * A run of strongly right-to-left characters.
     */
    private static final String HEBREW = "\u05e9\u05dc\u05d5\u05dd";

    /**
     * The last two arguments are a start and a count, so this covers the whole text.
     */
    private static boolean rtl(TextDirectionHeuristic heuristic, String text) {
        return heuristic.isRtl(text, 0, text.length());
    }

    @Test
    public void heuristicsResolveTheDirectionOfARange() {
        assertFalse(rtl(LTR, HEBREW));
        assertTrue(rtl(RTL, "metro"));
        assertFalse(rtl(FIRST_STRONG_LTR, "Linha 1 " + HEBREW));
        assertTrue(rtl(FIRST_STRONG_LTR, "12 " + HEBREW + " Linha"));
        assertTrue(rtl(FIRST_STRONG_LTR, "\u202b12"));
        // Start 6 skips the six characters of "Linha ", and count 4 covers only the Hebrew. The
        // range's first strong character is therefore right-to-left, although the text's is not.
        assertTrue(FIRST_STRONG_LTR.isRtl("Linha " + HEBREW, 6, 4));
        // no strong character: the heuristic's own default
        assertFalse(rtl(FIRST_STRONG_LTR, "123 ."));
        assertTrue(rtl(FIRST_STRONG_RTL, "123 ."));
    }

    @Test
    public void rangesOutsideTheTextAreRejected() {
        // {"metro", 3, 3} asks for characters 3 to 5 of a five-character text, which runs one past
        // its end.
        for (Object[] call : new Object[][] {{null, 0, 0}, {"metro", -1, 1}, {"metro", 0, -1}, {"metro", 3, 3}}) {
            try {
                LTR.isRtl((String) call[0], (int) call[1], (int) call[2]);
                fail();
            } catch (IllegalArgumentException expected) {
                // no text, or a range outside it
            }
        }
    }
}
