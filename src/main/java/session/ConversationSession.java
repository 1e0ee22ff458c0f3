package session;

import java.util.ArrayList;

import ams.dialogs.ChatMessage;
import ams.dialogs.ConversationManager;
import ams.dialogs.Dialog;
import tasks.AsyncTask;

/**
 * The consumer's session on the current dialog: active once the server confirmed the dialog,
 * and what messages do while it is, or is not, connected.
 */
public class ConversationSession {

    private final SessionCallbacks callbacks;
    private final ConversationManager messages;
    private volatile boolean active;
    private volatile Dialog dialog;

    public ConversationSession(SessionCallbacks callbacks, ConversationManager messages) {
        this.callbacks = callbacks;
        this.messages = messages;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Whether the session holds messages (and resends) back while it is not connected: nothing
     * in the program turns this on.
     */
    public boolean isEnabled() {
        return false;
    }

    public boolean isInitialized() {
        return dialog != null;
    }

    /**
     * Enabled and holding its dialog.
     */
    public boolean isAvailable() {
        return active && dialog != null;
    }

    /**
     * Available and its dialog still open.
     */
    public boolean isOpen() {
        Dialog current = dialog;
        return active && current != null && current.isOpen();
    }

    public void close() {
        active = false;
        dialog = null;
    }

    public boolean isConnected() {
        return callbacks.isConnected();
    }

    /**
     * Task yielding the session's dialog (null before the server confirmed one).
     */
    public AsyncTask<Dialog> getInitTask() {
        return new AsyncTask<>(() -> dialog);
    }

    /**
     * The message whose file failed to upload is marked failed.
     */
    public void onUploadFailed(String brandId, String eventId) {
        ArrayList<String> eventIds = new ArrayList<>();
        eventIds.add(eventId);
        messages.updateMessagesState(eventIds, ChatMessage.MessageState.ERROR);
    }
}
