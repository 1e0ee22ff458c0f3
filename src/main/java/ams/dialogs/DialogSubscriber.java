package ams.dialogs;

import core.ChatCallback;
import encoding.EncodingVersion;
import messaging.core.MessagingController;
import model.ConversationCloseReason;

/**
 * Adds the "resolved" line of a closed dialog to its messages.
 */
public class DialogSubscriber {

    private final MessagingController controller;

    public DialogSubscriber(MessagingController controller) {
        this.controller = controller;
    }

    /**
     * Stores one resolve message per dialog (its event id is derived from the dialog id, so a
     * repeat updates the same row) at the dialog's end time, carrying who closed it and why.
     * The callback, if any, hears (with no value) when it is stored.
     */
    public void sendResolveMessage(String targetId, Dialog dialog, String agentId, ConversationCloseReason closeReason,
                                   boolean updateUi, ChatCallback callback) {
        String text = closeReason != null ? closeReason.name() : "";
        ChatMessage message = new ChatMessage(agentId, text, dialog.getEndTimestamp(), dialog.getDialogId(),
                dialog.getDialogId() + "-resolve", ChatMessage.ConsumerType.SYSTEM_RESOLVED,
                ChatMessage.MessageState.RECEIVED, EncodingVersion.NONE);
        message.setConversationId(dialog.getConversationId());
        controller.conversationManager.storeMessage(message, updateUi).onResult(rowId -> {
            if (callback != null) {
                callback.onSuccess(null);
            }
        }).execute();
    }
}
