package logging;

/**
 * Hears the appointment scheduler's log messages.
 */
public interface AppointmentSchedulerLog {
    void log(LogLevel level, String message);
}
