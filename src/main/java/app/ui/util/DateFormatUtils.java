/*
 * Formats epoch times into strings with SimpleDateFormat and a caller-given locale, falling back
 * to the "MMMM dd, yyyy" pattern when the pattern is empty or invalid. formatDateRange joins two
 * formatDate results. formatDate converts seconds to a Date and picks the pattern. formatDateTime
 * builds a date line and a time line. Each call creates a new formatter, so no formatter is shared
 * between calls.
 */
package app.ui.util;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import errors.ErrorCode;

import logging.Logger;

/**
 * Date formatting utility class.
 */
public final class DateFormatUtils {
    private static final String DEFAULT_DATE_FORMAT = "MMMM dd, yyyy";
    /**
     * Singleton through which the static methods reach the instance method formatDefaultDate.
     */
    public static final DateFormatUtils INSTANCE = new DateFormatUtils();
    private static final String TAG = "MessagingUI.StringUtils";

    private DateFormatUtils() {
    }

    /**
     * Both ends take seconds and the same pattern; each goes through formatDate and the results
     * are joined as "<start> - <end>", so an empty pattern gives the default pattern on both
     * sides.
     */
    public static final String formatDateRange(long startSeconds, long endSeconds, String dateFormat, Locale locale) {
        Intrinsics.checkNotNullParameter(dateFormat, "dateFormat");
        Intrinsics.checkNotNullParameter(locale, "locale");
        String format = String.format("%1$s - %2$s", formatDate(startSeconds, dateFormat, locale), formatDate(endSeconds, dateFormat, locale));
        Intrinsics.checkNotNullExpressionValue(format, "format(format, *args)");
        return format;
    }

    /**
     * epochSeconds is in seconds and is multiplied by 1000; for example, 90 becomes 90000 ms.
     */
    public final String formatDefaultDate(long epochSeconds, Locale locale) {
        Intrinsics.checkNotNullParameter(locale, "locale");
        Date date = new Date(epochSeconds * 1000);
        String format = new SimpleDateFormat(DEFAULT_DATE_FORMAT, locale).format(date);
        Intrinsics.checkNotNullExpressionValue(format, "df.format(date)");
        return format;
    }

    /**
     * Unlike the other methods, startMillis and endMillis are milliseconds here. Date and start time are separated
     * by a newline. " - <end time>" is added only when endMillis > 0.
     */
    public final String formatDateTime(long startMillis, long endMillis, String dateFormat, String timeFormat, Locale locale) {
        Intrinsics.checkNotNullParameter(dateFormat, "dateFormat");
        Intrinsics.checkNotNullParameter(timeFormat, "timeFormat");
        Intrinsics.checkNotNullParameter(locale, "locale");
        StringBuilder sb = new StringBuilder();
        // The start instant is formatted twice, once with each pattern, giving a date line and a
        // time line for the same moment.
        sb.append(new SimpleDateFormat(dateFormat, locale).format(new Date(startMillis)));
        sb.append("\n");
        sb.append(new SimpleDateFormat(timeFormat, locale).format(new Date(startMillis)));
        if (endMillis > 0) {
            sb.append(" - ");
            sb.append(new SimpleDateFormat(timeFormat, locale).format(new Date(endMillis)));
        }
        return sb.toString();
    }

    public static final String formatDate(long epochSeconds, String dateFormat, Locale locale) {
        DateFormat dateFormat2;
        Intrinsics.checkNotNullParameter(dateFormat, "dateFormat");
        Intrinsics.checkNotNullParameter(locale, "locale");
        // The pattern cannot be null after the check above, so this only catches the empty
        // pattern, which goes straight to the default format.
        if (TextUtils.isEmpty(dateFormat)) {
            return INSTANCE.formatDefaultDate(epochSeconds, locale);
        }
        Date date = new Date(epochSeconds * 1000);
        // SimpleDateFormat throws IllegalArgumentException for an invalid pattern; the catch logs
        // it and uses the default pattern, so the caller still gets a formatted string.
        try {
            dateFormat2 = new SimpleDateFormat(dateFormat, locale);
        } catch (Exception e) {
            Logger.appLog.errorWithThrowable(TAG, ErrorCode.ERR_00000160, String.valueOf(e.getMessage()), e);
            dateFormat2 = new SimpleDateFormat(DEFAULT_DATE_FORMAT, locale);
        }
        String format = dateFormat2.format(date);
        Intrinsics.checkNotNullExpressionValue(format, "df.format(date)");
        return format;
    }
}
