/*
 * Declares callbacks for a response message and for an event update identified by action, dialog
 * ID and event ID.
 */
package app.requests;

public interface ResultListener {
    void onResponse(String message);

    void onEventUpdated(String action, String dialogId, String eventId);
}
