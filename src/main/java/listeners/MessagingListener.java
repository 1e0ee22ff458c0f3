package listeners;

import ams.dialogs.ConversationInfo;
import ams.dialogs.Participant;

import events.ConversationUpdateEvent;

import messaging.core.ErrorType;

/**
 * The host's listener for messaging events, set through MessagingController.setEventListener and
 * called by EventDispatcher. A host implements the events it needs.
 */
public interface MessagingListener {

    void onError(ErrorType type, String message);

    default void onConversationInfo(ConversationInfo conversationInfo) {
    }

    default void onConversationUrgent() {
    }

    default void onConversationNormal() {
    }

    default void onConversationClosed(ConversationUpdateEvent event) {
    }

    default void onConversationUpdated(ConversationUpdateEvent event) {
    }

    default void onSessionEnded() {
    }

    /**
     * The conversation screen was closed.
     */
    default void onFragmentClosed() {
    }

    default void onAgentDetailsChanged(Participant agent, boolean isDialogOpen) {
    }

    /**
     * The server refused the app's access token as expired; the app answers with
     * EvdeDexSdk.refreshAuthentication and a valid token.
     */
    default void onTokenExpired() {
    }
}
