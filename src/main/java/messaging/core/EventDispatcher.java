/*
 * Forwards each messaging event to at most one MessagingListener, which setListener sets or
 * replaces. Every dispatch method reads the listener once into a local, checks it for null and
 * calls the one matching callback. An event that arrives before a listener is set, or after it is
 * set to null, is therefore lost.
 */
package messaging.core;

import ams.dialogs.ConversationInfo;
import ams.dialogs.Participant;

import events.ConversationUpdateEvent;

import listeners.MessagingListener;

/**
 * Hands messaging events to the host's listener. Without a listener, events are dropped.
 */
public class EventDispatcher {

    /**
     * Volatile, so a listener set on one thread is seen by dispatches on other threads without
     * locking.
     */
    private volatile MessagingListener listener;

    /**
     * Passing null detaches the host; later events are dropped, not queued.
     */
    public void setListener(MessagingListener listener) {
        this.listener = listener;
    }

    public void dispatchConversationInfo(ConversationInfo conversationInfo) {
        // Reading the field once means a concurrent setListener(null) between the check and the
        // call cannot cause a NullPointerException, though the call may still reach the listener
        // that was just replaced.
        MessagingListener current = listener;
        if (current != null) {
            current.onConversationInfo(conversationInfo);
        }
    }

    public void notifyUrgent() {
        MessagingListener current = listener;
        if (current != null) {
            current.onConversationUrgent();
        }
    }

    public void notifyNormal() {
        MessagingListener current = listener;
        if (current != null) {
            current.onConversationNormal();
        }
    }

    public void notifyError(ErrorType type, String message) {
        MessagingListener current = listener;
        if (current != null) {
            current.onError(type, message);
        }
    }

    public void dispatchClose(ConversationUpdateEvent event) {
        MessagingListener current = listener;
        if (current != null) {
            current.onConversationClosed(event);
        }
    }

    public void dispatchUpdate(ConversationUpdateEvent event) {
        MessagingListener current = listener;
        if (current != null) {
            current.onConversationUpdated(event);
        }
    }

    public void dispatchSessionEnded() {
        MessagingListener current = listener;
        if (current != null) {
            current.onSessionEnded();
        }
    }

    public void notifyConversationScreenClosed() {
        MessagingListener current = listener;
        if (current != null) {
            current.onFragmentClosed();
        }
    }

    public void notifyTokenExpired() {
        MessagingListener current = listener;
        if (current != null) {
            current.onTokenExpired();
        }
    }

    /**
     * The agent assigned to a dialog was loaded or changed.
     */
    public void dispatchAgentDetails(Participant agent, boolean isDialogOpen) {
        MessagingListener current = listener;
        if (current != null) {
            current.onAgentDetailsChanged(agent, isDialogOpen);
        }
    }
}
