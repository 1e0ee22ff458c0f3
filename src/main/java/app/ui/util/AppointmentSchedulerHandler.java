/*
 * Turns incoming JSON into an appointment list through the scheduler factory. A non-empty list
 * goes to the conversation callback; each failure case shows a toast and logs an error. The
 * constructor registers a log listener with the factory that routes scheduler messages by level to
 * the app logger under one tag, and unsubscribeFromAppointmentLogs removes that same listener
 * instance. The Context is held only weakly. setConversationCallback must be called before
 * loadAppointmentScheduler, or a loaded list is only logged as an error.
 */
package app.ui.util;

import res.Strings;

import app.caption.ConversationViewCallback;

import kotlin.Unit;

import android.content.Context;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Map;

import appointment.ui.AppointmentListFactory;

import logging.AppointmentSchedulerLog;
import logging.LogLevel;

import model.AppointmentInfo;

import errors.ErrorCode;

import logging.Logger;

import org.json.JSONObject;

/**
 * Loads the appointment scheduler from incoming data and forwards scheduler logs to the app logger.
 */
public final class AppointmentSchedulerHandler {
    /**
     * Held weakly so the handler does not keep the Context alive; once the Context is collected,
     * loading stops at the null check.
     */
    private final WeakReference contextRef;
    /**
     * Null until setConversationCallback is called, and that setter also accepts null.
     */
    private ConversationViewCallback conversationCallback;
    /**
     * Kept as a field so the same instance is passed to both addLogger and removeLogger.
     */
    private final AppointmentSchedulerLog logListener;
    private final String tag;

    public AppointmentSchedulerHandler(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.tag = "LPAppointmentSchedulerHandler";
        WeakReference weakReference = new WeakReference(context);
        this.contextRef = weakReference;
        this.logListener = new AppointmentSchedulerLog() {
            @Override
            public void log(LogLevel level, String message) {
                Intrinsics.checkNotNullParameter(level, "level");
                Intrinsics.checkNotNullParameter(message, "message");
                // DEBUG and any level not listed go to debug output; only ERROR attaches an error
                // code.
                switch (level) {
                    case VERBOSE:
                        Logger.appLog.verbose(AppointmentSchedulerHandler.getTag(AppointmentSchedulerHandler.this), message);
                        return;
                    case DEBUG:
                    default:
                        Logger.appLog.debug(AppointmentSchedulerHandler.getTag(AppointmentSchedulerHandler.this), message);
                        return;
                    case INFO:
                        Logger.appLog.info(AppointmentSchedulerHandler.getTag(AppointmentSchedulerHandler.this), message);
                        return;
                    case WARNING:
                        Logger.appLog.warning(AppointmentSchedulerHandler.getTag(AppointmentSchedulerHandler.this), message);
                        return;
                    case ERROR:
                        Logger.appLog.error(AppointmentSchedulerHandler.getTag(AppointmentSchedulerHandler.this), ErrorCode.ERR_00000155, message);
                        return;
                }
            }
        };
        // Registration happens during construction, so each handler adds one listener that stays
        // with the factory until unsubscribeFromAppointmentLogs runs.
        subscribeToAppointmentLogs();
    }

    /**
     * Static accessor the anonymous listener uses to read the tag.
     */
    public static final String getTag(AppointmentSchedulerHandler appointmentSchedulerHandler) {
        return appointmentSchedulerHandler.tag;
    }

    private final void subscribeToAppointmentLogs() {
        AppointmentListFactory.Companion.addLogger(this.logListener);
    }

    /**
     * Outcomes: with no Context it only logs; a non-empty list goes to the callback; an empty list
     * shows the no-appointments toast; a null result or any exception shows the generic error
     * toast. Every failure path also logs an error.
     */
    public final void loadAppointmentScheduler(JSONObject data) {
        Intrinsics.checkNotNullParameter(data, "data");
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            Logger.appLog.error(this.tag, ErrorCode.ERR_00000155, "Context is not initialized");
            return;
        }
        try {
            AppointmentInfo appointmentInfo = AppointmentListFactory.Companion.createAppointmentList(context, data);
            if (appointmentInfo != null && !appointmentInfo.getAppointments().isEmpty()) {
                ConversationViewCallback conversationViewCallback = this.conversationCallback;
                // unit stays null only when no callback is set, and that case leads to the error
                // log below.
                Unit unit = null;
                if (conversationViewCallback != null) {
                    conversationViewCallback.showAppointmentScheduler(appointmentInfo);
                    unit = Unit.INSTANCE;
                }
                if (unit == null) {
                    Logger.appLog.error(this.tag, ErrorCode.ERR_00000155, "Failed to load AppointmentScheduler. conversationViewCallback is null");
                }
                return;
            }
            // Reached with a null result or an empty appointment map; only the empty case gets the
            // specific toast, and a null result falls through to the generic one.
            if (appointmentInfo != null) {
                Map appointments = appointmentInfo.getAppointments();
                if (appointments != null && appointments.isEmpty()) {
                    Toast.makeText(context, Strings.no_appointments_available, Toast.LENGTH_SHORT).show();
                    Logger.appLog.error(this.tag, ErrorCode.ERR_00000155, "Failed to load AppointmentScheduler. No appointments available");
                    return;
                }
            }
            Toast.makeText(context, Strings.appointment_scheduler_error, Toast.LENGTH_SHORT).show();
            Logger.appLog.error(this.tag, ErrorCode.ERR_00000155, "Failed to load AppointmentScheduler. LPAppointmentInfo is null");
        } catch (Exception e) {
            // Exceptions from the factory or from the callback itself end up here.
            Toast.makeText(context, Strings.appointment_scheduler_error, Toast.LENGTH_SHORT).show();
            Logger.appLog.error(this.tag, ErrorCode.ERR_00000155, "Failed to initialize AppointmentScheduler. " + e);
        }
    }

    public final void setConversationCallback(ConversationViewCallback conversationViewCallback) {
        this.conversationCallback = conversationViewCallback;
    }

    /**
     * The listener stays registered with the factory until this is called.
     */
    public final void unsubscribeFromAppointmentLogs() {
        Logger.appLog.info(this.tag, "unSubscribeToAppointmentLogs");
        AppointmentListFactory.Companion.removeLogger(this.logListener);
    }
}
