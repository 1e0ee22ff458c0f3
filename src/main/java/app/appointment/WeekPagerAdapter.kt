/*
 * Builds the ViewPager pages for the weeks in `AppointmentInfo`. Each page is a `WeekDaysBinding`
 * row, and each child `LPAppointmentDateView` in it is paired by index with one day of that week.
 * Selecting a day passes it to `AppointmentDateViewCallback.bindDateView`. The adapter keeps the
 * active view and day so that only one date looks active across pages.
 */
package app.appointment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.appointment.databinding.WeekDaysBinding
import model.AppointmentInfo
import model.DayItem
import appointment.ui.AppFlags
import app.appointment2.AppointmentDateViewCallback
import com.evdedex.lpappointmentscheduler.views.LPAppointmentDateView

class WeekPagerAdapter(
    private val context: Context,
    private val appointmentInfo: AppointmentInfo?,
    private val lpAppointmentWeekInterface: AppointmentDateViewCallback
) :
    PagerAdapter() {

    private val isRtl: Boolean = context.resources.getBoolean(AppFlags.rtlRes)
    private var currentDateView: LPAppointmentDateView? = null
    private var currentDayItem: DayItem? = null
    private var firstLoad = true

    /**
     * `instantiateItem` returns the page's root view as its key, so a view matches its key by
     * identity.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun getCount(): Int {
        // The `!!` means the page count requires both `appointmentInfo` and its `weeks` to be
        // non-null.
        return appointmentInfo?.weeks?.size!!
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val parentView = WeekDaysBinding.inflate(LayoutInflater.from(context))

        if (isRtl)
            // Turning the whole row 180 degrees around its vertical axis mirrors the order of the
            // days for right-to-left layouts.
            parentView.weekDaysLayout.rotationY = 180f

        // manually bind view
        appointmentInfo?.weeks?.get(position)?.days?.forEachIndexed { index, dayItem ->
            val dateView = parentView.weekDaysLayout.getChildAt(index) as LPAppointmentDateView
            dateView.setDate(dayItem)
            if (!dayItem.isEnabled) {
                dateView.disable()
                // Disabled days get no click listener and can never become selected.
                return@forEachIndexed
            }

            dateView.setClickListener {
                selectDate(dayItem, dateView)
            }

            when {
                // On the very first page creation, the first enabled day of week 0 is selected and
                // sent to the callback. The flag then stops later days and pages from doing the
                // same.
                position == 0 && firstLoad -> {
                    firstLoad = false
                    selectDate(dayItem, dateView)
                }
                // A re-created page shows the selected day again; the chosen slot stays.
                dayItem === currentDayItem -> {
                    dateView.setActive(true)
                    currentDateView = dateView
                }
            }
        }


        container.addView(parentView.root)
        return parentView.root
    }

    private fun selectDate(dayItem: DayItem, dateView: LPAppointmentDateView) {
        // The previously active view is switched off first, so only one date stays highlighted.
        currentDateView?.setActive(false)
        dateView.setActive(true)
        currentDateView = dateView
        currentDayItem = dayItem
        lpAppointmentWeekInterface.bindDateView(dayItem, dateView)

    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View?)
    }
}
