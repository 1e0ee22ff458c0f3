package datepicker.listener

import android.widget.ArrayAdapter
import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView
import datepicker.databinding.LpdpDatepickerBinding
import datepicker.util.CalendarUtils
import java.util.Calendar

/**
 * When the calendar's arrows show another month, the shared calendar and the month and year
 * spinners follow it (the months offered are those of its year within min..max).
 */
class DateRangeSelectionListener(
    private val calendar: Calendar,
    private val minDate: Calendar,
    private val maxDate: Calendar,
    private val binding: LpdpDatepickerBinding
) : LPDateRangeCalendarView.OnMonthChangedListener {

    override fun onMonthChanged(month: Calendar) {
        val context = binding.root.context
        CalendarUtils.setYearAndMonth(calendar, month[Calendar.YEAR], month[Calendar.MONTH])
        val years = CalendarUtils.getYearsInRange(minDate, maxDate)
        binding.spYear.setSelection(years.indexOf(calendar[Calendar.YEAR]))
        val monthNames = CalendarUtils.getMonthNamesInRange(minDate, maxDate, calendar, context)
        @Suppress("UNCHECKED_CAST")
        (binding.spMonth.adapter as? ArrayAdapter<String>)?.apply {
            clear()
            addAll(monthNames)
        }
        binding.spMonth.setSelection(monthNames.indexOf(CalendarUtils.getMonthName(calendar, context)))
    }
}
