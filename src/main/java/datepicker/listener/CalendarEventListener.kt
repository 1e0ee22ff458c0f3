package datepicker.listener

import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView
import datepicker.databinding.LpdpDatepickerBinding
import datepicker.model.PickerInfo.PickerType
import datepicker.util.CalendarUtils
import datepicker.util.DateViewUtils
import java.util.Calendar

/**
 * Confirm is enabled once the picked dates are complete: one day for a single picker, both ends
 * otherwise. Each pick is announced.
 */
class CalendarEventListener(
    private val binding: LpdpDatepickerBinding,
    private val type: PickerType
) : LPDateRangeCalendarView.CalendarListener {

    override fun onFirstDateSelected(startDate: Calendar) {
        binding.btnConfirm.isEnabled = type == PickerType.SINGLE
        announce(startDate)
    }

    override fun onDateRangeSelected(startDate: Calendar, endDate: Calendar) {
        binding.btnConfirm.isEnabled = true
        announce(endDate)
    }

    private fun announce(date: Calendar) {
        val context = binding.root.context
        binding.calendar.announceForAccessibility(
            DateViewUtils.createDateFormat(CalendarUtils.getLocale(context)).format(date.time)
        )
    }
}
