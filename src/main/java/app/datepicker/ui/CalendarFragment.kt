/*
 * Shows a date-picker screen set up from a PickerInfo stored in the fragment arguments, and
 * reports the outcome to the parent fragment manager under a single result key. newInstance writes
 * the info into the arguments. onViewCreated binds the layout, reads the info back and sets up the
 * header, the calendar view, the month and year spinners and the two buttons. The spinner
 * listeners and the calendar view all share one mutable Calendar that tracks the displayed month,
 * kept inside the min/max range. Cancel sends an empty bundle; confirm sends a bundle holding a
 * DateRange in seconds, or null. onDestroyView detaches the listeners before dropping the binding.
 */
package app.datepicker.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import com.evdedex.lpdatepicker.calendar.views.LPDateRangeCalendarView
import datepicker.calendar.CalendarProperties.SelectMode
import datepicker.databinding.LpdpDatepickerBinding
import datepicker.listener.CalendarEventListener
import datepicker.listener.DateRangeSelectionListener
import datepicker.model.DateRange
import datepicker.model.PickerInfo
import datepicker.model.PickerInfo.PickerType
import com.altarex.R
import datepicker.util.BundleExtensions.getDatePickerInfo
import datepicker.util.BundleExtensions.putDatePickerInfo
import datepicker.util.BundleExtensions.putDatePickerResult
import datepicker.util.CalendarUtils.calendarOf
import datepicker.util.CalendarUtils.getMonthName
import datepicker.util.CalendarUtils.getMonthNames
import datepicker.util.CalendarUtils.getMonthNamesInRange
import datepicker.util.CalendarUtils.getYearsInRange
import datepicker.util.CalendarUtils.setYearAndMonth
import datepicker.util.DateViewUtils.setAccessibilityHeading
import java.util.Calendar

/**
 * Fragment for displaying the date picker calendar.
 */
class CalendarFragment : Fragment() {

    /**
     * Set in onViewCreated and read only by onDestroyView, which uses it to detach listeners; the
     * setup methods and listeners take the binding as an argument instead.
     */
    private var binding: LpdpDatepickerBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lpdp_datepicker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding is stored before the arguments are checked, so cleanup still runs when no
        // picker info is present.
        val viewBinding = LpdpDatepickerBinding.bind(view).also { binding = it }
        // If the arguments or the stored info are missing, the view stays inflated but
        // unconfigured, with no header text and no button listeners.
        val info = arguments?.let(::getDatePickerInfo) ?: return
        bindPickerInfo(viewBinding, info)
    }

    /**
     * Binds the given picker info to the views.
     */
    private fun bindPickerInfo(binding: LpdpDatepickerBinding, info: PickerInfo) {
        setAccessibilityHeading(binding.tvHeader, true)
        binding.tvHeader.text = info.title
        configureCalendar(binding, info)

        binding.btnCancel.setOnClickListener { onCancelClicked(it) }
        binding.btnConfirm.setOnClickListener { onConfirmClicked(binding, it) }
    }

    /**
     * Handles cancel action.
     */
    private fun onCancelClicked(view: View) {
        // Cancel sends an empty bundle under the same key that confirm uses, so the receiver gets
        // no picker result in it.
        val result = Bundle()
        parentFragmentManager.setFragmentResult(PICKER_KEY, result)
    }

    /**
     * Handles confirm action.
     */
    private fun onConfirmClicked(binding: LpdpDatepickerBinding, view: View) {
        // The two ends come from the calendar view's current selection and are null until they are
        // picked.
        val startDate = binding.calendar.startDate?.timeInMillis
        val endDate = binding.calendar.endDate?.timeInMillis
        val info = arguments?.let(::getDatePickerInfo)
        // A missing end or missing info gives a null DateRange, but a result bundle is still sent.
        val dateRange = if (info != null && startDate != null && endDate != null) {
            // The integer division truncates milliseconds to whole seconds, for example 1234999 ms
            // becomes 1234 s.
            val millisPerSecond = 1000L
            DateRange(
                info,
                startDate / millisPerSecond,
                endDate / millisPerSecond
            )
        } else null

        val result = Bundle().apply {
            putDatePickerResult(this, dateRange)
        }

        parentFragmentManager.setFragmentResult(PICKER_KEY, result)
    }

    /**
     * Configures the calendar range, spinners, and listeners.
     */
    private fun configureCalendar(binding: LpdpDatepickerBinding, pickerInfo: PickerInfo) {
        // Picks the month to show first: today if it falls strictly inside the range, otherwise
        // the nearer bound.
        var calendar = Calendar.getInstance()
        val minDate = calendarOf(pickerInfo.minDate)
        val maxDate = calendarOf(pickerInfo.maxDate)

        calendar =
            if (calendar.after(minDate) && calendar.before(maxDate)) calendar
            else {
                // The bounds are cloned because the listeners later change this Calendar in place,
                // and that must not move minDate or maxDate.
                if (calendar.timeInMillis < pickerInfo.minDate) minDate.clone() as Calendar
                else maxDate.clone() as Calendar
            }

        // All three setups, and the listener further down, receive the same Calendar object, so a
        // change made through one is seen by the others.
        setupMonthSpinner(binding, calendar, minDate, maxDate)
        setupYearSpinner(binding, calendar, minDate, maxDate)
        setupCalendarRange(binding.calendar, calendar, minDate, maxDate)

        // RANGE maps to a free range and SINGLE to a single date; any other type falls back to a
        // fixed range.
        val selectMode = when (pickerInfo.type) {
            PickerType.RANGE -> SelectMode.FREE_RANGE
            PickerType.SINGLE -> SelectMode.SINGLE
            else -> SelectMode.FIXED_RANGE
        }

        binding.calendar.setSelectMode(selectMode)
        binding.calendar.setCalendarListener(CalendarEventListener(binding, pickerInfo.type))
        val dateRangeListener =
            DateRangeSelectionListener(calendar, minDate, maxDate, binding)
        binding.calendar.addOnMonthChangedListener(dateRangeListener)
    }

    /**
     * Releases the binding and removes listeners.
     */
    override fun onDestroyView() {
        // The listeners hold the binding and the fragment, so they are removed before the binding
        // is released.
        binding?.let{unbindViews(it)}
        binding = null
        super.onDestroyView()
    }

    /**
     * Clears each listener installed in this class: both spinner listeners, the calendar listener,
     * the month-change listeners and the two click listeners.
     */
    private fun unbindViews(binding: LpdpDatepickerBinding) {
        binding.spMonth.onItemSelectedListener = null
        binding.spYear.onItemSelectedListener = null
        binding.calendar.setCalendarListener(null)
        binding.calendar.clearOnMonthChangedListeners()
        binding.btnCancel.setOnClickListener(null)
        binding.btnConfirm.setOnClickListener(null)
    }

    /**
     * Sets calendar range and navigates to calendar month.
     */
    private fun setupCalendarRange(calendarView: LPDateRangeCalendarView, calendar: Calendar, minDate: Calendar, maxDate: Calendar) {
        // The visible and the selectable ranges are both min..max, and the view then jumps to the
        // month held by the shared Calendar.
        calendarView.setVisibleMonthRange(minDate, maxDate)
        calendarView.setSelectableDateRange(minDate, maxDate)
        calendarView.setCurrentMonth(calendar)
    }

    /**
     * Initializes the month spinner and selection listener.
     */
    private fun setupMonthSpinner(binding: LpdpDatepickerBinding, calendar: Calendar, minDate: Calendar, maxDate: Calendar) {
        val context = binding.root.context
        val monthNames = getMonthNames(context)
        // The in-range list can be shorter than the full year when the min or max falls partway
        // through it.
        val monthNamesInRange = getMonthNamesInRange(minDate, maxDate, calendar, context)
        // The full list is indexed by the zero-based Calendar.MONTH, and that name is then looked
        // up in the in-range list to choose the spinner position.
        val currentMonth = monthNames[calendar.get(Calendar.MONTH)]

        with(binding.spMonth) {
            setSelected(false)
            setAdapter(ArrayAdapter(context, R.layout.lpdp_spinner_item, monthNamesInRange))
            setSelection(monthNamesInRange.indexOf(currentMonth), true)
            contentDescription = getString(R.string.LPDP_monthSelectionA11Y, currentMonth)
        }
        binding.spMonth.onItemSelectedListener = MonthSelectedListener(monthNames, monthNamesInRange, calendar, binding, this)
    }

    /**
     * Initializes the year spinner and selection listener.
     */
    private fun setupYearSpinner(binding: LpdpDatepickerBinding, calendar: Calendar, minDate: Calendar, maxDate: Calendar) {
        val context = binding.root.context
        val yearsInRange = getYearsInRange(minDate, maxDate)
        val yearsAdapter = ArrayAdapter<Int>(context, R.layout.lpdp_spinner_item, yearsInRange)
        with(binding.spYear) {
            adapter = yearsAdapter
            setSelected(false)
            setSelection(yearsInRange.indexOf(calendar[Calendar.YEAR]), true)
            // The accessibility text names the year that is actually selected, read back from the
            // spinner.
            contentDescription = getString(R.string.LPDP_yearSelectionA11Y, yearsInRange[selectedItemPosition])
        }
        binding.spYear.onItemSelectedListener = YearSelectedListener(calendar, yearsInRange, binding, this, minDate, maxDate, context)
    }

    /**
     * Listener for handling month selection from the spinner.
     */
    private class MonthSelectedListener(
        private val monthNames: List<String>,
        private val monthNamesInRange: List<String>,
        private val calendar: Calendar,
        private val binding: LpdpDatepickerBinding,
        private val fragment: Fragment
        ) : AdapterView.OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            // pos indexes the in-range list, so it is turned back into a calendar month through
            // the full list; for example, pos 0 naming the third month gives month index 2.
            val monthPosition = monthNames.indexOf(monthNamesInRange[pos])
            // The year is kept and only the month changes, then the calendar view follows.
            setYearAndMonth(calendar, calendar[Calendar.YEAR], monthPosition)
            binding.calendar.setCurrentMonth(calendar)
            binding.spMonth.contentDescription = fragment.getString(R.string.LPDP_monthSelectionA11Y, monthNamesInRange[pos])
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    /**
     * Listener for handling year selection from the spinner.
     */
    private class YearSelectedListener(
        private val calendar: Calendar,
        private val years: List<Int>,
        private val binding: LpdpDatepickerBinding,
        private val fragment: Fragment,
        private val minDate: Calendar,
        private val maxDate: Calendar,
        private val context: Context
    ) : AdapterView.OnItemSelectedListener {

        @Suppress("ReturnCount")
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            // Keeping the month under a new year can land outside the range. For example, if
            // minDate is in June and March is shown, choosing minDate's year gives March, which is
            // too early.
            setYearAndMonth(calendar, years[pos], calendar[Calendar.MONTH])
            binding.spYear.contentDescription = fragment.getString(R.string.LPDP_yearSelectionA11Y, years[pos])
            // 1: clamped to the minimum date, 2: clamped to the maximum date, 0: inside the range
            val selectedYearPosition = when {
                // On clamping, the Calendar takes the bound's exact time, not only its month.
                calendar.time.before(minDate.time) -> {
                    calendar.time = minDate.time
                    1
                }
                calendar.time.after(maxDate.time) -> {
                    calendar.time = maxDate.time
                    2
                }
                else -> 0
            }

            // The month list is rebuilt because the first and last years of the range can offer
            // fewer months.
            val monthNames = getMonthNamesInRange(minDate, maxDate, calendar, context)
            // If the adapter is not an ArrayAdapter of strings, the list is left unchanged but the
            // selection below still runs.
            val monthAdapter = binding.spMonth.adapter as? ArrayAdapter<String>
            monthAdapter?.clear()
            monthAdapter?.addAll(monthNames)

            binding.calendar.setCurrentMonth(calendar)
            when (selectedYearPosition) {
                // A value clamped to minDate is the earliest entry in the rebuilt list, and one
                // clamped to maxDate is the last.
                1 -> binding.spMonth.setSelection(0)
                2 -> binding.spMonth.setSelection(monthNames.lastIndex)
                else -> {
                    val position = monthNames.indexOf(getMonthName(calendar, context))
                    binding.spMonth.setSelection(position)
                }
            }
            monthAdapter?.notifyDataSetChanged()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    companion object {

        /**
         * The same key is used for both the cancel and the confirm results.
         */
        private const val PICKER_KEY = "DatePickerKey"

        /**
         * Creates a new instance of [CalendarFragment] with the given picker info.
         *
         * @param args [PickerInfo] containing the configuration for the date picker.
         * @return A new [Fragment] instance.
         */
        @JvmStatic
        fun newInstance(args: PickerInfo): Fragment {
            // The info written here is read back in onViewCreated and again in onConfirmClicked.
            return CalendarFragment().apply {
                arguments = Bundle().apply {
                    putDatePickerInfo(this, args)
                }
            }
        }
    }
}
