/*
 * Checks that each day choice and time choice used by the built-in notes maps back to the same
 * constant when its stored code is passed to the matching of() lookup. Stored codes therefore
 * always read back as the choice that wrote them.
 */
package app.rentavia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ReminderChoicesTest {

    // StartupActivity stores (EVERY_FRIDAY, AFTERNOON) and (EVERY_DAY, EVENING) for the built-in notes
    @Test
    public void builtInNoteCodesRoundTrip() {
        // A failure here means a note saved with that code would load as a different choice.
        assertEquals(ArabicNumberFormatter.EVERY_FRIDAY,
                ArabicNumberFormatter.of(ArabicNumberFormatter.EVERY_FRIDAY.getDayCode()));
        assertEquals(ArabicNumberFormatter.EVERY_DAY,
                ArabicNumberFormatter.of(ArabicNumberFormatter.EVERY_DAY.getDayCode()));
        assertEquals(ArabicTextFormatter.AFTERNOON,
                ArabicTextFormatter.of(ArabicTextFormatter.AFTERNOON.getTimeCode()));
        assertEquals(ArabicTextFormatter.EVENING,
                ArabicTextFormatter.of(ArabicTextFormatter.EVENING.getTimeCode()));
    }
}
