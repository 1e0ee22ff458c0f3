/*
 * Fills one appointment date view from the day data it displays.
 */
package app.appointment2;

import com.evdedex.lpappointmentscheduler.views.LPAppointmentDateView;

import model.DayItem;

public interface AppointmentDateViewCallback {
    void bindDateView(DayItem dayData, LPAppointmentDateView dateView);
}
