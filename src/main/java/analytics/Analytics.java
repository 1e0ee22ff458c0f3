/*
 * Both Event and Tracker write one info log line per call, and each checks the shared static flag
 * first. Because the flag is static, setEnabled on any Analytics instance turns logging off or on
 * for every Event and for the single Tracker. Events are made per request id through event(),
 * while Tracker is reached through its one shared instance.
 */
package analytics;

import android.content.Context;

import events.EventOrigin;
import logging.Logger;

/**
 * Records conversation analytics events in the log, while enabled (the site setting).
 */
public final class Analytics {

    private static final String TAG = "Analytics";
    /**
     * Volatile so that a change made on one thread is seen by logging on other threads. It starts
     * true, so events are logged until setEnabled(false) is called.
     */
    private static volatile boolean enabled = true;

    public void setEnabled(boolean enabled) {
        Analytics.enabled = enabled;
    }

    /**
     * An event for one request; send records it.
     */
    public Event event(String requestId) {
        return new Event(requestId);
    }

    public static final class Event {

        private final String requestId;

        private Event(String requestId) {
            this.requestId = requestId;
        }

        public void send(String brandId, String sessionId, boolean success, EventOrigin origin,
                         String responseCode, String errorMessage, Context context) {
            // The flag is read when send is called, not when the event was created. An event made
            // while logging was enabled is therefore dropped if logging was disabled in between.
            if (!enabled) {
                return;
            }
            Logger.appLog.info(TAG, "event " + origin + ": requestId=" + requestId + ", brandId=" + brandId
                    + ", sessionId=" + sessionId + ", success=" + success + ", responseCode=" + responseCode
                    + ", error=" + errorMessage);
        }
    }

    public static final class Tracker {

        /**
         * The private constructor makes this field the only Tracker instance.
         */
        public static final Tracker instance = new Tracker();

        private Tracker() {
        }

        public void logConversationRequest(String accountKey, String appKey, String campaignId,
                                           String campaignName, String sessionId) {
            if (!enabled) {
                return;
            }
            // Values are joined as given, so a null argument appears as "null" in the line.
            Logger.appLog.info(TAG, "conversation request: account=" + accountKey + ", appKey=" + appKey
                    + ", campaignId=" + campaignId + ", campaignName=" + campaignName + ", sessionId=" + sessionId);
        }

        public void logConversationEvent(String accountKey, String appKey, boolean success, String requestId,
                                         String sessionId, String errorMessage) {
            if (!enabled) {
                return;
            }
            Logger.appLog.info(TAG, "conversation event: account=" + accountKey + ", appKey=" + appKey
                    + ", success=" + success + ", requestId=" + requestId + ", sessionId=" + sessionId
                    + ", error=" + errorMessage);
        }
    }
}
