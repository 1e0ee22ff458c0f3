package app.appointment.util

import android.content.Context
import datepicker.util.CalendarUtils
import java.text.SimpleDateFormat

object DateUtils {
    /** The time (epoch milliseconds) in the pattern, in the context's locale. */
    @JvmStatic
    fun formatTime(time: Long, pattern: String, context: Context): String =
        SimpleDateFormat(pattern, CalendarUtils.getLocale(context)).format(time)
}
