package listeners;

import ams.dialogs.ConversationInfo;
import ams.dialogs.Participant;

import events.ConversationUpdateEvent;

import messaging.core.ErrorType;

/**
 * The host's listener for messaging events, set through MessagingController.setEventListener and
 * called by EventDispatcher.
 */
public interface MessagingListener {

    void onError(ErrorType type, String message);

    void onConversationInfo(ConversationInfo conversationInfo);

    void onConversationUrgent();

    void onConversationNormal();

    void onConversationClosed(ConversationUpdateEvent event);

    void onConversationUpdated(ConversationUpdateEvent event);

    void onSessionEnded();

    void onConversationScreenClosed();

    void onAgentDetailsChanged(Participant agent, boolean isDialogOpen);
}
