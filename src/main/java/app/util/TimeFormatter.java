/*
 * Date and time helpers on epoch milliseconds. They trim a time to the start of its day, build
 * DateFormat objects that use the LocaleProvider locale when no pattern is given, format
 * durations, and compare a timestamp with today. The day checks use Calendar in the device default
 * time zone. isTomorrow and isYesterday share one static Calendar, which each call clears after
 * reading its fields.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TimeFormatter {

    private static Calendar calendar = Calendar.getInstance();
    private static final String TAG = TimeFormatter.class.getSimpleName();

    public static long startOfDay(long timestamp) {
        // A negative timestamp is first raised to Long.MAX_VALUE, and the next check swaps that
        // for the current time. So any negative input returns the start of today.
        if (timestamp < 0) {
            Logger.INSTANCE.debug(TAG, "TimeStamp is negative value = " + timestamp);
            timestamp = Long.MAX_VALUE;
        }

        // In case of overflow
        if (timestamp >= (Long.MAX_VALUE - 2)) {
            timestamp = System.currentTimeMillis();
        }
        // The time zone is the device default, so the result is local midnight of that day, as
        // epoch millis.
        Calendar ci = Calendar.getInstance(LocaleProvider.getInstance().getLocale());
        ci.setTimeInMillis(timestamp);
        ci.set(Calendar.HOUR_OF_DAY, 0);
        ci.set(Calendar.MINUTE, 0);
        ci.set(Calendar.SECOND, 0);
        ci.set(Calendar.MILLISECOND, 0);
        return ci.getTimeInMillis();
    }

    /**
     * Format helper for different cases
     */
    @NonNull
    public static DateFormat getDateFormat(@Nullable String format, int dateStyle, int timeStyle) {
        Locale locale = LocaleProvider.getInstance().getLocale();
        // An empty or null format falls back to the locale's date-time format at dateStyle and
        // timeStyle (DateFormat constants such as SHORT). Those styles are ignored when a pattern
        // is given.
        return TextUtils.isEmpty(format)
            ? DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale)
            : new SimpleDateFormat(format, locale);
    }

    @NonNull
    public static String formatDuration(long durationInMilliseconds) {
        if (durationInMilliseconds < 0) {
            throw new IllegalArgumentException("Negative durationInMilliseconds " + durationInMilliseconds);
        }
        // Minutes and seconds are formatted in UTC, and whole hours are prefixed when present,
        // so 3,725,000 ms (1 h 2 min 5 s) prints "1:02:05".
        Date date = new Date(durationInMilliseconds);
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
        // UTC keeps a zone offset such as +05:30 from shifting the minutes. mm:ss alone wraps
        // every hour, so whole hours are added separately.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long hours = durationInMilliseconds / 3600000L;
        return hours > 0 ? hours + ":" + sdf.format(date) : sdf.format(date);
    }

    public static String formatDate(@NonNull String pattern, int dateStyle, long time) {
        Locale locale = LocaleProvider.getInstance().getLocale();

        // An empty pattern gives the locale's date-only format at dateStyle. Otherwise the pattern
        // is used and dateStyle is ignored.
        DateFormat format = TextUtils.isEmpty(pattern) ? DateFormat.getDateInstance(dateStyle, locale) : new SimpleDateFormat(pattern, locale);
        return format.format(new Date(time));
    }

    public static String formatWithPattern(@NonNull String pattern, int dateStyle, long time) {
        DateFormat format = getTimeFormat(pattern, dateStyle);
        return format.format(new Date(time));
    }

    public static String formatInTimeZone(@NonNull String pattern, int dateStyle, long time, @NonNull String timeZone) {
        DateFormat format = getTimeFormat(pattern, dateStyle);
        // An empty zone id keeps the device default zone. An unknown id makes TimeZone.getTimeZone
        // fall back to GMT.
        if (!TextUtils.isEmpty(timeZone)) {
            format.setTimeZone(TimeZone.getTimeZone(timeZone));
        }
        return format.format(new Date(time));
    }

    @NonNull
    private static DateFormat getTimeFormat(@Nullable String pattern, int dateStyle) {
        Locale locale = LocaleProvider.getInstance().getLocale();

        return TextUtils.isEmpty(pattern) ? DateFormat.getTimeInstance(dateStyle, locale) : new SimpleDateFormat(pattern, locale);
    }

    public static boolean isWithinLastDay(long time) {
        // 86,400,000 ms, which still fits in the int product.
        long millisecondsInADay = 1000 * 60 * 60 * 24;
        long yesterday = System.currentTimeMillis() - millisecondsInADay;
        // This is a rolling 24-hour window, not a calendar day. A time 23 hours ago is true even
        // if its date is yesterday, and future times are true as well.
        return yesterday < time;
    }

    public static boolean isSameDay(long timeA, long timeB) {
        Calendar ta = Calendar.getInstance();
        ta.setTimeInMillis(timeA);
        Calendar tb = Calendar.getInstance();
        tb.setTimeInMillis(timeB);
        // Same year and day of year in the default zone. 23:59 and 00:01 of the next day differ.
        return ta.get(Calendar.YEAR) == tb.get(Calendar.YEAR) && ta.get(Calendar.DAY_OF_YEAR) == tb.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(long timestamp) {
        Calendar today = Calendar.getInstance();
        Calendar ti = Calendar.getInstance();
        ti.setTimeInMillis(timestamp);

        // Compares date fields only, so the time of day does not matter.
        return today.get(Calendar.YEAR) == ti.get(Calendar.YEAR)
            && today.get(Calendar.MONTH) == ti.get(Calendar.MONTH)
            && today.get(Calendar.DAY_OF_MONTH) == ti.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isTomorrow(long timestamp) {
        // The timestamp's date fields are read first, then clear() resets the shared calendar
        // before it is reused for the current date.
        calendar.setTimeInMillis(timestamp);
        int yearCmp = calendar.get(Calendar.YEAR);
        int monthCmp = calendar.get(Calendar.MONTH);
        int dayCmp = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();

        calendar.setTimeInMillis(System.currentTimeMillis());
        // add rolls over months and years, so on the last day of a month, tomorrow is the first
        // day of the next.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();

        return yearCmp == nowYear && monthCmp == nowMonth && dayCmp == nowDay;
    }

    public static boolean isYesterday(long timestamp) {
        calendar.setTimeInMillis(timestamp);
        int yearCmp = calendar.get(Calendar.YEAR);
        int monthCmp = calendar.get(Calendar.MONTH);
        int dayCmp = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();

        calendar.setTimeInMillis(System.currentTimeMillis());
        // Subtracting one day likewise crosses month and year boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        int nowYear = calendar.get(Calendar.YEAR);
        int nowMonth = calendar.get(Calendar.MONTH);
        int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.clear();

        return yearCmp == nowYear && monthCmp == nowMonth && dayCmp == nowDay;
    }

}
