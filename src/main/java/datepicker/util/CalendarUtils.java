package datepicker.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Extension methods for calendar-based logic.
 *
 */
public abstract class CalendarUtils
{

/**
 * Retrieves the [Locale] object from the provided context.
 */
public static final Locale getLocale(final Context context)
{
	// Uses only the first locale of the configuration's list.
	Locale locale = context.getResources().getConfiguration().getLocales().get(0);
	return locale;
	
} // getLocale()


/**
 * Retrieves a [List] of Strings containing the narrow names of the days of the week.
 *
 * @return The names starting with Sunday.
 */
public static final List getWeekdayNames(Context context)
{
	List<String> weekList = new ArrayList<>();
	// Five E letters give the narrow weekday form, often a single letter.
	DateFormat dateFormat = new SimpleDateFormat("EEEEE", getLocale(context));
	Integer[] weekIds = new Integer[]{Calendar.SUNDAY, Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY};
	
	// Starts from the current date. Setting DAY_OF_WEEK moves within that week, and only the
	// weekday name of the result is used.
	final Calendar calendar = Calendar.getInstance();
	for (int i = 0; i < 7; ++i)
	{
		calendar.set(Calendar.DAY_OF_WEEK, weekIds[i]);
		String dateName = dateFormat.format(calendar.getTime());
		weekList.add(dateName);
	}
	
	return weekList;
	
} // getWeekdayNames()


/**
 * Retrieves a [List] of Strings containing the names of the months.
 *
 * @return (January, February, ..., December)
 */
public static final List<String> getMonthNames(final Context context)
{
	List monthList = new ArrayList();
	Calendar calendar = Calendar.getInstance();
	// Field 2 is Calendar.MONTH. The day of month is kept, so on the 31st the next add clamps to
	// the last day of February and later months use day 28 or 29. Every month name is still
	// produced once, in order.
	calendar.set(2, Calendar.JANUARY);
	
	for (int i = 0; i < 12; ++i)
	{
		monthList.add(getMonthName(calendar, context));
		calendar.add(Calendar.MONTH, 1);
	}
	
	return monthList;
	
} // getMonthNames()


/**
 * Retrieves a [List] of Strings containing the names of the months of the year of
 * [currentDate] that lie between [minDate] and [maxDate].
 *
 * @return All month names when the current year is neither the first nor the last year.
 */
public static final List<String> getMonthNamesInRange(Calendar minDate, Calendar maxDate, Calendar currentDate, Context context)
{
	ArrayList<Integer> monthIntList = new ArrayList<>();
	// Field 1 is YEAR and field 2 is MONTH, which is 0-based. Example: a range from March to May
	// of one year gives indices 2, 3 and 4.
	if (minDate.get(1) == maxDate.get(1))
	{
		for (int month = minDate.get(2); month <= maxDate.get(2); ++month)
		{
			monthIntList.add(month);
		}
	} else if (minDate.get(1) == currentDate.get(1))
	{
		// In the first year of a multi-year range, the months run from the minimum month through
		// December (index 11).
		for (int month = minDate.get(2); month <= 11; ++month)
		{
			monthIntList.add(month);
		}
	} else
	{
		// Any other current year, including one outside the range, gets all twelve names.
		if (maxDate.get(1) != currentDate.get(1))
		{
			return getMonthNames(context);
		}
		
		for (int month = 0; month <= maxDate.get(2); ++month)
		{
			monthIntList.add(month);
		}
	}
	
	ArrayList monthList = new ArrayList();
	// Indices are 0-based and match this January-first list.
	List allMonths = getMonthNames(context);
	
	for (Integer monthIndex : monthIntList)
	{
		int i = monthIndex.intValue();
		monthList.add(allMonths.get(i));
	}
	
	return monthList;
	
} // getMonthNamesInRange()


/**
 * Retrieves a [String] containing the name of the day.
 *
 * @return (e.g. "Monday")
 */
public static final String getDayName(final Calendar calendar, final Context context)
{
	SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", getLocale(context));
	String date = dateFormat.format(calendar.getTime());
	return date;
	
} // getDayName()


/**
 * Retrieves a [String] containing the name of the month.
 *
 * @return (e.g. "January")
 */
public static final String getMonthName(Calendar calendar, Context context)
{
	final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", getLocale(context));
	String month = dateFormat.format(calendar.getTime());
	return month;
	
} // getMonthName()


/**
 * Retrieves a [List] of Integers containing the set of years between the provided bounds.
 *
 * @return [minYear ... maxYear]
 */
public static final List<Integer> getYearsInRange(Calendar minDate, Calendar maxDate)
{
	ArrayList yearList = new ArrayList();
	// Field 1 is YEAR. A minimum year above the maximum year yields an empty list.
	int year = minDate.get(1);
	
	for (int maxYear = maxDate.get(1); year <= maxYear; ++year)
	{
		yearList.add(year);
	}
	
	return yearList;
	
} // getYearsInRange()


/**
 * Moves the calendar to the given year and month on the same day of the month, or on the month's
 * last day where that month is shorter, so a lenient calendar does not roll into the next month.
 */
public static final void setYearAndMonth(Calendar calendar, int year, int month)
{
	int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	calendar.set(Calendar.DAY_OF_MONTH, 1);
	calendar.set(Calendar.YEAR, year);
	calendar.set(Calendar.MONTH, month);
	calendar.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
}


/**
 * Creates a new [Calendar] instance from the provided [Long] representing a timestamp.
 *
 * @return [Calendar] instance.
 */
public static final Calendar calendarOf(final long timestamp)
{
	// Uses the default time zone and locale, so the field values depend on the device.
	Calendar calendar = Calendar.getInstance();
	calendar.setTimeInMillis(timestamp);
	return calendar;
}


/**
 * Retrieves a formatted date string using the provided [format].
 */
public static final String formatDate(Calendar calendar, String format, Context context)
{
	// An invalid pattern throws IllegalArgumentException.
	SimpleDateFormat dateFormat = new SimpleDateFormat(format, getLocale(context));
	String date = dateFormat.format(calendar.getTime());
	return date;
	
} // formatDate()
}
