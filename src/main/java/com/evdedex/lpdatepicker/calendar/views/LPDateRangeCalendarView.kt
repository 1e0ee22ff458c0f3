/*
 * Builds a month calendar in code and keeps the picked start and end days. A tap goes through
 * onDayTapped, which sets the picked days by select mode, redraws with drawMonth and tells the
 * CalendarListener. The arrows step the month through showMonth within the visible range and tell
 * each month listener. drawMonth gives each of the 42 cells a date, a number and a DateViewState
 * that DateViewUtils styles it by.
 */
package com.evdedex.lpdatepicker.calendar.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.altarex.R
import datepicker.calendar.CalendarProperties.SelectMode
import datepicker.util.CalendarUtils
import datepicker.util.DateViewUtils
import java.util.Calendar

/**
 * The date picker's month: arrows to the previous and next month (within the visible range), the
 * weekday names (their first letter) and a grid of days. Days outside the selectable range are disabled; taps pick a
 * day or a range as the select mode says and tell the calendar listener.
 */
class LPDateRangeCalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /** Told of each pick: a first day, then the whole range. */
    interface CalendarListener {
        fun onFirstDateSelected(startDate: Calendar)
        fun onDateRangeSelected(startDate: Calendar, endDate: Calendar)
    }

    /** Told when the arrows show another month. */
    fun interface OnMonthChangedListener {
        fun onMonthChanged(month: Calendar)
    }

    /**
     * Both are null until a pick and are reset by setSelectMode; in range mode endDate stays null
     * between the first and second tap.
     */
    var startDate: Calendar? = null
        private set
    var endDate: Calendar? = null
        private set

    private var selectMode = SelectMode.SINGLE
    private var calendarListener: CalendarListener? = null
    private val monthListeners = mutableListOf<OnMonthChangedListener>()
    private var month: Calendar = Calendar.getInstance()
    /**
     * A null bound sets no limit on the arrows (firstMonth, lastMonth) or on the pickable days
     * (firstDay, lastDay).
     */
    private var firstMonth: Calendar? = null
    private var lastMonth: Calendar? = null
    private var firstDay: Calendar? = null
    private var lastDay: Calendar? = null
    private val monthTitle = TextView(context)
    private val days = mutableListOf<LPCustomDateView>()

    init {
        orientation = VERTICAL
        val header = LinearLayout(context)
        header.addView(arrow("‹", -1))
        monthTitle.gravity = Gravity.CENTER
        header.addView(monthTitle, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        header.addView(arrow("›", 1))
        addView(header)
        addView(row().apply {
            // Each weekday name is cut to its first character, so the header row shows single
            // letters.
            CalendarUtils.getWeekdayNames(context).forEach { addView(cell(TextView(context), it.toString().take(1))) }
        })
        // Six rows of seven cells fit any month laid out from the Sunday on or before its first
        // day, since a month spans at most six weeks.
        repeat(6) {
            addView(row().apply {
                repeat(7) {
                    val day = LPCustomDateView(context)
                    day.setBackgroundResource(R.drawable.lpdp_date_background)
                    day.setTextColor(context.getColorStateList(R.color.lpdp_date_text))
                    // Each cell's tag holds the Calendar that drawMonth gave it, so a tap reads
                    // the date the cell shows.
                    day.setOnClickListener { onDayTapped(day.tag as Calendar) }
                    days += day
                    addView(cell(day, ""))
                }
            })
        }
    }

    fun setSelectMode(mode: SelectMode) {
        selectMode = mode
        startDate = null
        endDate = null
        drawMonth()
    }

    fun setCalendarListener(listener: CalendarListener?) {
        calendarListener = listener
    }

    fun addOnMonthChangedListener(listener: OnMonthChangedListener) {
        monthListeners += listener
    }

    fun clearOnMonthChangedListeners() {
        monthListeners.clear()
    }

    /** The months the arrows reach. */
    fun setVisibleMonthRange(first: Calendar, last: Calendar) {
        firstMonth = first
        lastMonth = last
    }

    /** The days that can be picked. */
    fun setSelectableDateRange(first: Calendar, last: Calendar) {
        firstDay = first
        lastDay = last
        drawMonth()
    }

    fun setCurrentMonth(calendar: Calendar) {
        month = calendar.clone() as Calendar
        drawMonth()
    }

    private fun row() = LinearLayout(context)

    private fun cell(view: TextView, text: String) = view.apply {
        this.text = text
        gravity = Gravity.CENTER
        layoutParams = LayoutParams(0, resources.getDimensionPixelSize(R.dimen.lpdp_day_height), 1f)
    }

    private fun arrow(text: String, step: Int) = TextView(context).apply {
        this.text = text
        textSize = 22f
        setPadding(24, 0, 24, 0)
        setOnClickListener { showMonth(step) }
    }

    private fun showMonth(step: Int) {
        val next = (month.clone() as Calendar).apply { add(Calendar.MONTH, step) }
        // Compares year*12+month, so days and times are ignored; March 2024 gives 2024*12+2 =
        // 24290.
        if (firstMonth?.let { monthIndex(next) < monthIndex(it) } == true ||
            lastMonth?.let { monthIndex(next) > monthIndex(it) } == true) return
        month = next
        drawMonth()
        monthListeners.forEach { it.onMonthChanged(next) }
    }

    private fun monthIndex(calendar: Calendar) = calendar[Calendar.YEAR] * 12 + calendar[Calendar.MONTH]

    /**
     * year*400+day-of-year orders days correctly because a year has at most 366 days; 1 Feb 2024
     * gives 2024*400+32 = 809632.
     */
    private fun dayIndex(calendar: Calendar) = calendar[Calendar.YEAR] * 400 + calendar[Calendar.DAY_OF_YEAR]

    private fun onDayTapped(day: Calendar) {
        val start = startDate
        when {
            selectMode == SelectMode.SINGLE -> select(day, day)
            // FIXED_RANGE picks the tapped day and the six days after it, a seven-day range.
            selectMode == SelectMode.FIXED_RANGE -> select(day, (day.clone() as Calendar).apply { add(Calendar.DATE, 6) })
            // In any other mode, a tap starts a new range when none is started, the last range is
            // complete or the day is before the start; otherwise it closes the range at the tapped
            // day.
            start == null || endDate != null || dayIndex(day) < dayIndex(start) -> {
                startDate = day
                endDate = null
                drawMonth()
                calendarListener?.onFirstDateSelected(day)
            }
            else -> select(start, day)
        }
    }

    private fun select(start: Calendar, end: Calendar) {
        startDate = start
        endDate = end
        drawMonth()
        calendarListener?.onDateRangeSelected(start, end)
    }

    private fun drawMonth() {
        monthTitle.text = CalendarUtils.formatDate(month, "MMMM yyyy", context)
        val day = (month.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Steps back to the Sunday on or before the 1st: a 1st on a Wednesday (4) moves by 1 - 4 =
        // -3 days.
        day.add(Calendar.DATE, Calendar.SUNDAY - day[Calendar.DAY_OF_WEEK])
        val start = startDate?.let(::dayIndex)
        val end = endDate?.let(::dayIndex)
        for (view in days) {
            val index = dayIndex(day)
            val state = when {
                // Days of the neighbouring months fill the grid but are HIDDEN, with no number.
                day[Calendar.MONTH] != month[Calendar.MONTH] -> DateViewState.State.HIDDEN
                // Days before firstDay or after lastDay are disabled even when picked, since this
                // test comes before the start and end ones.
                firstDay?.let { index < dayIndex(it) } == true || lastDay?.let { index > dayIndex(it) } == true ->
                    DateViewState.State.DISABLE
                index == start && index == end -> DateViewState.State.START_END_SAME
                index == start -> DateViewState.State.START
                index == end -> DateViewState.State.END
                // MIDDLE spans start to end inclusive, but START and END win at the ends because
                // they are tested first.
                start != null && end != null && index in start..end -> DateViewState.State.MIDDLE
                else -> DateViewState.State.SELECTABLE
            }
            // A clone, because day keeps moving forward in the loop.
            view.tag = day.clone()
            view.text = if (state == DateViewState.State.HIDDEN) "" else day[Calendar.DAY_OF_MONTH].toString()
            view.isEnabled = true
            view.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            DateViewUtils.applyState(view, state)
            day.add(Calendar.DATE, 1)
        }
    }
}
