/*
 * Checks DateFormatUtils under the UTC zone that the test sets. formatDate and formatDateRange
 * take epoch seconds, and formatDateTime takes milliseconds and joins the date and the times with
 * a line break.
 */
package app.ui.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Dates as the conversation screens write them: epoch seconds, the default pattern when a pattern
 * is empty or invalid, and date-time ranges in milliseconds.
 */
@RunWith(RobolectricTestRunner.class)
public class DateFormatUtilsTest {

    @Test
    public void datesAreEpochSecondsWithTheDefaultPatternWhenTheGivenOneIsEmptyOrInvalid() {
        // Changes the default zone for the whole JVM, so the expected strings do not depend on the
        // machine's zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long march = 1_710_000_000L;

        assertEquals("2024-03-09", DateFormatUtils.formatDate(march, "yyyy-MM-dd", Locale.US));
        assertEquals("March 09, 2024", DateFormatUtils.formatDate(march, "", Locale.US));
        // q is not a pattern letter, so the pattern is invalid and the default long-month pattern
        // is used, as it is for the empty one.
        assertEquals("March 09, 2024", DateFormatUtils.formatDate(march, "yyyy-MM-dd qq", Locale.US));
        // The end is 86,400 seconds after the start, so the range covers the next day's date.
        assertEquals("2024-03-09 - 2024-03-10", DateFormatUtils.formatDateRange(march, march + 86_400, "yyyy-MM-dd", Locale.US));
        // The end is 90 minutes after the start, hence 16:00 - 17:30; in the next check, an end of
        // zero leaves out the second time.
        assertEquals("09/03\n16:00 - 17:30", DateFormatUtils.INSTANCE.formatDateTime(march * 1000, march * 1000 + 90 * 60_000, "dd/MM", "HH:mm", Locale.US));
        assertEquals("09/03\n16:00", DateFormatUtils.INSTANCE.formatDateTime(march * 1000, 0, "dd/MM", "HH:mm", Locale.US));
    }
}
