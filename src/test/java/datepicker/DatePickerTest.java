/*
 * Covers the date picker at three levels. CalendarUtils builds year and month lists for a min–max
 * range, and LPDateRangeCalendarView handles day clicks in free and fixed range modes. The
 * CalendarFragment's month and year spinners are tested for when the current day does not exist in
 * the chosen month. Views are found by walking the view tree for day labels, and the main looper
 * is idled after each spinner change so that the posted update runs.
 */
package datepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.evdedex.lpdatepicker.calendar.views.LPCustomDateView;
import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView;

import app.datepicker.ui.CalendarFragment;
import datepicker.calendar.CalendarProperties.SelectMode;
import datepicker.databinding.LpdpDatepickerBinding;
import datepicker.model.PickerInfo;
import datepicker.util.CalendarUtils;

/**
 * Month and year lists within a range, and picking days on the calendar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "en")
public class DatePickerTest {

    private Application context;

    @Before
    public void setUp() {
        // A US default locale keeps the month names asserted below in English.
        Locale.setDefault(Locale.US);
        context = RuntimeEnvironment.getApplication();
    }

    private static Calendar date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time of day and every other field, so each date holds only
        // year, month and day. Months are the zero-based Calendar constants.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }

    @Test
    public void monthsAndYearsInRange() {
        Calendar min = date(2025, Calendar.OCTOBER, 5);
        Calendar max = date(2027, Calendar.FEBRUARY, 1);
        // Both ends count, so October 2025 to February 2027 spans three years.
        assertEquals(Arrays.asList(2025, 2026, 2027), CalendarUtils.getYearsInRange(min, max));
        // When the shown year is min's, the months start at min's month. A middle year gets all
        // twelve, and max's year stops at max's month. When min and max share a year, March 9 to
        // April 2 gives March and April.
        assertEquals(Arrays.asList("October", "November", "December"),
                CalendarUtils.getMonthNamesInRange(min, max, date(2025, Calendar.NOVEMBER, 1), context));
        assertEquals(12, CalendarUtils.getMonthNamesInRange(min, max, date(2026, Calendar.MAY, 1), context).size());
        assertEquals(Arrays.asList("January", "February"),
                CalendarUtils.getMonthNamesInRange(min, max, date(2027, Calendar.JANUARY, 1), context));
        assertEquals(Arrays.asList("March", "April"), CalendarUtils.getMonthNamesInRange(
                date(2026, Calendar.MARCH, 9), date(2026, Calendar.APRIL, 2), date(2026, Calendar.MARCH, 9), context));
        // With min and max swapped, no year qualifies.
        assertTrue(CalendarUtils.getYearsInRange(max, min).isEmpty());
    }

    @Test
    public void pickingARangeOnTheCalendar() {
        LPDateRangeCalendarView calendar = new LPDateRangeCalendarView(context);
        List<String> heard = new ArrayList<>();
        calendar.setCalendarListener(new LPDateRangeCalendarView.CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {
                heard.add("first " + startDate.get(Calendar.DAY_OF_MONTH));
            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                heard.add("range " + startDate.get(Calendar.DAY_OF_MONTH) + "-" + endDate.get(Calendar.DAY_OF_MONTH));
            }
        });
        // Only March 5 to 25 can be picked, so days 4 and 26 are disabled.
        calendar.setSelectableDateRange(date(2026, Calendar.MARCH, 5), date(2026, Calendar.MARCH, 25));
        calendar.setCurrentMonth(date(2026, Calendar.MARCH, 1));
        calendar.setSelectMode(SelectMode.FREE_RANGE);

        assertFalse("before the first selectable day", day(calendar, "4").isEnabled());
        assertFalse(day(calendar, "26").isEnabled());
        // Clicking 10 starts a range. Clicking 8, which is earlier, restarts the range at 8
        // instead of ending it. Clicking 12 then closes it as 8 to 12, so 10 lies inside the range
        // and 13 outside.
        day(calendar, "10").performClick();
        day(calendar, "8").performClick();
        day(calendar, "12").performClick();
        assertTrue(day(calendar, "10").isSelected());
        assertFalse(day(calendar, "13").isSelected());
        assertEquals(Arrays.asList("first 10", "first 8", "range 8-12"), heard);
        assertEquals(12, calendar.getEndDate().get(Calendar.DAY_OF_MONTH));

        // Changing the mode drops the selection. In fixed range mode, one click on 20 produces the
        // range 20 to 26, seven days counting both ends, reported as the fourth event.
        calendar.setSelectMode(SelectMode.FIXED_RANGE);
        assertNull(calendar.getStartDate());
        day(calendar, "20").performClick();
        assertEquals("range 20-26", heard.get(3));
    }

    @Test
    public void choosingFebruaryFromThe31stOfJanuaryShowsFebruary() {
        LpdpDatepickerBinding picker = openPicker(date(2030, Calendar.JANUARY, 31), date(2030, Calendar.DECEMBER, 31));
        // Index 1 is February. From 31 January, a lenient Calendar that kept day 31 would roll
        // February 2030 over to 3 March, which the title check rules out.
        picker.spMonth.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("February 2030", shownMonth(picker.calendar));
    }

    @Test
    public void changingTheYearFrom29FebruaryShowsFebruary() {
        LpdpDatepickerBinding picker = openPicker(date(2028, Calendar.FEBRUARY, 29), date(2029, Calendar.DECEMBER, 31));
        // Index 1 is 2029, the year after 2028. 2029 has no 29 February, so keeping the day would
        // roll over to 1 March.
        picker.spYear.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("February 2029", shownMonth(picker.calendar));
    }

    /** The picker fragment for a range ahead of today, so it opens on the range's first day. */
    private LpdpDatepickerBinding openPicker(Calendar min, Calendar max) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment picker = CalendarFragment.newInstance(
                new PickerInfo("Dates", min.getTimeInMillis(), max.getTimeInMillis(), PickerInfo.PickerType.RANGE));
        // commitNow adds the fragment synchronously. Idling afterwards runs whatever its views
        // posted before the binding is read.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, picker).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return LpdpDatepickerBinding.bind(picker.requireView());
    }

    /** The month title between the calendar's arrows. */
    private static String shownMonth(LPDateRangeCalendarView calendar) {
        // Relies on the calendar's first child being the header row, whose second child is the
        // title.
        return ((TextView) ((ViewGroup) calendar.getChildAt(0)).getChildAt(1)).getText().toString();
    }

    private static LPCustomDateView day(ViewGroup group, String text) {
        // Searches depth-first and returns the first date view, in child order, whose text
        // matches, or null when none does.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof LPCustomDateView && text.contentEquals(((TextView) child).getText())) {
                return (LPCustomDateView) child;
            }
            if (child instanceof ViewGroup) {
                LPCustomDateView found = day((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
