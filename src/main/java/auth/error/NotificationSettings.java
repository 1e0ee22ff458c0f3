package auth.error;

import android.content.Context;
import android.os.Bundle;

import status.ReadStatus;
import utils.BroadcastSender;

/**
 * The consumer's notification state: the chat state sent to the server (its string form) and the
 * read state of dialogs, which the app hears as an unread-messages update.
 */
public class NotificationSettings {

    private static final String BROADCAST_UPDATE_DIALOG_UNREAD_MSG = "BROADCAST_UPDATE_DIALOG_UNREAD_MSG";

    /**
     * Tells the app that the dialog's messages are now in the given read state (when notify is
     * true). eventId and sequences, when given, name the messages concerned.
     */
    public void updateReadStatus(String targetId, String dialogId, boolean notify, ReadStatus status,
                                 String eventId, int[] sequences, Context context) {
        if (!notify) {
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("KEY_DIALOG_TARGET_ID", targetId);
        extras.putString("KEY_DIALOG_ID", dialogId);
        extras.putString("KEY_READ_STATUS", status.name());
        if (eventId != null) {
            extras.putString("KEY_EVENT_ID", eventId);
        }
        if (sequences != null) {
            extras.putIntArray("KEY_SEQUENCES", sequences);
        }
        BroadcastSender.send(BROADCAST_UPDATE_DIALOG_UNREAD_MSG, extras);
    }

    /**
     * The chat state: the consumer has the conversation active.
     */
    @Override
    public String toString() {
        return "ACTIVE";
    }
}
