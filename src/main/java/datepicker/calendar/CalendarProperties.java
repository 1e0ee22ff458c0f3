package datepicker.calendar;

/**
 * Settings of the date picker's calendar.
 */
public final class CalendarProperties {

    private CalendarProperties() {
    }

    /**
     * SINGLE picks one day, FREE_RANGE a first and a last day, FIXED_RANGE a week from the day
     * tapped.
     */
    public enum SelectMode { FREE_RANGE, SINGLE, FIXED_RANGE }
}
