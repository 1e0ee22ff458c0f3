/*
 * Sends each scheduler message to Logger at the matching android.util.Log level, then to every
 * registered AppointmentSchedulerLog. Listeners get the level and the message but not the tag.
 */
package logging

import java.util.concurrent.CopyOnWriteArrayList

/**
 * The appointment scheduler's log: each message goes to the app's logger and to the listeners
 * added.
 */
object AppointmentLogger {

    /**
     * Copy-on-write, so listeners can be added or removed while log() is iterating without a
     * ConcurrentModificationException; addIfAbsent keeps one entry per listener.
     */
    private val listeners = CopyOnWriteArrayList<AppointmentSchedulerLog>()

    fun addLogger(listener: AppointmentSchedulerLog) {
        listeners.addIfAbsent(listener)
    }

    fun removeLogger(listener: AppointmentSchedulerLog) {
        listeners.remove(listener)
    }

    fun debug(tag: String, message: String) = log(LogLevel.DEBUG, tag, message)

    fun info(tag: String, message: String) = log(LogLevel.INFO, tag, message)

    fun warn(tag: String, message: String) = log(LogLevel.WARNING, tag, message)

    fun error(tag: String, message: String) = log(LogLevel.ERROR, tag, message)

    private fun log(level: LogLevel, tag: String, message: String) {
        when (level) {
            LogLevel.ERROR -> Logger.error(tag, message)
            LogLevel.WARNING -> Logger.warn(tag, message)
            LogLevel.INFO -> Logger.info(tag, message)
            else -> Logger.debug(tag, message)
        }
        listeners.forEach { it.log(level, message) }
    }
}
