package appointment.ui

import android.content.Context
import logging.AppointmentLogger
import logging.AppointmentSchedulerLog
import model.AppointmentInfo
import org.json.JSONObject

abstract class AppointmentListFactory {

    companion object {

        fun createAppointmentList(context: Context, appointmentListJSON: JSONObject): AppointmentInfo {

            try {

                // Throws if "type" is absent, which the catch below turns into
                // IllegalArgumentException.
                val type = appointmentListJSON.getString("type")
                if (type != "scheduleSlotList") {
                    throw IllegalArgumentException("Invalid JSON Type. Type should be 'scheduleSlotList'. Current type: $type")
                }

                return AppointmentInfo(context, appointmentListJSON)

            } catch (e: Exception) {

                AppointmentLogger.error("LPAppointmentList", "Failed to initialize appointment scheduler. $e")

                throw IllegalArgumentException(e)

            }

        }

        /**
         * Function that registers a logger with the AppointmentScheduler Log
         * @param appointmentSchedulerLog logger to be registered
         */
        fun addLogger(appointmentSchedulerLog: AppointmentSchedulerLog) {
            AppointmentLogger.addLogger(appointmentSchedulerLog)
        }

        /**
         * Function that removes a specific logger from the AppointmentScheduler Log
         * @param appointmentSchedulerLog logger to be removed
         */
        fun removeLogger(appointmentSchedulerLog: AppointmentSchedulerLog) {
            AppointmentLogger.removeLogger(appointmentSchedulerLog)
        }

    }

}
