/*
 * Shows one scheduler day as a centred two-line label of short weekday and day of month, coloured
 * from AppColors for its active, inactive or disabled look.
 */
package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import appointment.ui.AppColors
import model.DayItem
import java.text.SimpleDateFormat

/**
 * A day of the scheduler's week: its weekday and day of month; the active day is highlighted, a
 * disabled day greyed.
 */
class LPAppointmentDateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        // Starts inactive, so a new view has the unselected background and text colours.
        setActive(false)
    }

    fun setDate(day: DayItem) {
        // The pattern puts the abbreviated weekday over the day number, such as Mon above 3,
        // formatted in the default locale.
        text = SimpleDateFormat("EEE\nd").format(day.date)
        isEnabled = true
    }

    fun disable() {
        isEnabled = false
        setTextColor(ContextCompat.getColor(context, AppColors.disabledText))
    }

    fun setClickListener(listener: () -> Unit) {
        setOnClickListener { listener() }
    }

    fun setActive(active: Boolean) {
        isSelected = active
        setBackgroundColor(ContextCompat.getColor(context, if (active) AppColors.selectedBackground else AppColors.unselectedBackground))
        setTextColor(ContextCompat.getColor(context, if (active) AppColors.selectedText else AppColors.unselectedText))
    }
}
