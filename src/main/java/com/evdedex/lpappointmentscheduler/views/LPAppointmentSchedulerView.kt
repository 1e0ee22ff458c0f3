/*
 * Pages through weeks of appointment days with a WeekPagerAdapter; a tapped day goes to the view
 * model's selectDay, and the position helpers read or set the shown week.
 */
package com.evdedex.lpappointmentscheduler.views

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import app.appointment.WeekPagerAdapter
import app.appointment2.AppointmentDateViewCallback
import model.AppointmentInfo
import model.AppointmentViewModel

/**
 * The scheduler's week pager: a page of days per week; picking a day shows its slots.
 */
class LPAppointmentSchedulerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    fun initialize(context: Context, viewModel: AppointmentViewModel, info: AppointmentInfo?) {
        // The callback's second argument is ignored; only the day reaches the view model.
        adapter = WeekPagerAdapter(context, info, AppointmentDateViewCallback { day, _ -> viewModel.selectDay(day) })
    }

    fun getCurrentPosition() = currentItem

    fun setCurrentPosition(position: Int) {
        currentItem = position
    }

    /**
     * Zero until initialize sets an adapter.
     */
    fun getWeeksCount() = adapter?.count ?: 0
}
