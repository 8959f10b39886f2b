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

    private static final String HEBREW = "\u05e9\u05dc\u05d5\u05dd";
    private static final String ARABIC = "\u0645\u0631\u062d\u0628\u0627";

    private static boolean rtl(TextDirectionHeuristic heuristic, String text) {
        return heuristic.isRtl(text, 0, text.length());
    }

    @Test
    public void heuristicsResolveTheDirectionOfARange() {
        assertFalse(rtl(LTR, HEBREW));
        assertTrue(rtl(RTL, "metro"));
        for (TextDirectionHeuristic firstStrong : new TextDirectionHeuristic[] {FIRST_STRONG_LTR, FIRST_STRONG_RTL}) {
            assertFalse(rtl(firstStrong, "Linha 1 " + HEBREW));
            assertTrue(rtl(firstStrong, "12 " + HEBREW + " Linha"));
            assertTrue(rtl(firstStrong, ARABIC));
            assertTrue(rtl(firstStrong, "\u202b12"));
            assertTrue(firstStrong.isRtl("Linha " + HEBREW, 6, 4));
        }
        // no strong character: the heuristic's own default
        assertFalse(rtl(FIRST_STRONG_LTR, "123 ."));
        assertTrue(rtl(FIRST_STRONG_RTL, "123 ."));
        assertFalse(FIRST_STRONG_LTR.isRtl(HEBREW, 2, 0));
        assertTrue(FIRST_STRONG_RTL.isRtl("abc", 3, 0));
    }

    @Test
    public void rangesOutsideTheTextAreRejected() {
        for (TextDirectionHeuristic heuristic : new TextDirectionHeuristic[] {LTR, RTL, FIRST_STRONG_LTR}) {
            for (Object[] call : new Object[][] {{null, 0, 0}, {"metro", -1, 1}, {"metro", 0, -1}, {"metro", 3, 3}}) {
                try {
                    heuristic.isRtl((String) call[0], (int) call[1], (int) call[2]);
                    fail();
                } catch (IllegalArgumentException expected) {
                    // no text, or a range outside it
                }
            }
        }
    }
}
