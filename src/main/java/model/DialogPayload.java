package model;

import ams.dialogs.ConversationData;
import ams.dialogs.Dialog;

/**
 * A dialog of a conversation as the server describes it.
 */
public class DialogPayload extends ChannelType {

    public boolean open;
    public MessageCollection messages = new MessageCollection();
    public String conversationId;
    public String dialogId;
    public DialogType dialogType;
    public ConversationCloseReason closeReason;
    public DialogState state;
    public long startTimestamp;
    public long endTimestamp = -1;
    /**
     * JSON text of a COBROWSE dialog, handed to the co-browse screen.
     */
    public String payload;

    public DialogPayload() {
    }

    /**
     * The payload describing a stored dialog.
     */
    public DialogPayload(Dialog dialog) {
        this.conversationId = dialog.getConversationId();
        this.dialogId = dialog.getDialogId();
        this.dialogType = dialog.getDialogType();
        this.channelType = dialog.getChannelType();
        this.closeReason = dialog.getCloseReason();
        this.state = dialog.getState();
        this.open = dialog.isOpen();
        this.startTimestamp = dialog.getStartTimestamp();
        this.endTimestamp = dialog.getEndTimestamp();
    }

    /**
     * The single MAIN dialog of a conversation that carries no dialogs of its own. It takes the
     * conversation's id (legacy servers use it as dialog id), state, close reason and times.
     */
    public static DialogPayload[] fromConversation(ConversationData conversationData) {
        DialogPayload payload = new DialogPayload();
        payload.conversationId = conversationData.conversationId;
        payload.dialogId = extractDialogId(conversationData);
        payload.dialogType = DialogType.MAIN;
        payload.channelType = ChannelKind.MESSAGING;
        payload.state = DialogState.from(conversationData.state);
        payload.open = payload.state == DialogState.OPEN;
        payload.closeReason = conversationData.origin;
        payload.startTimestamp = conversationData.startTime;
        if (payload.state == DialogState.CLOSE) {
            payload.endTimestamp = conversationData.lastActivity;
        }
        return new DialogPayload[]{payload};
    }

    /**
     * The id of the conversation's MAIN dialog: the first MAIN dialog's id, else the conversation
     * id (which legacy servers use for it).
     */
    public static String extractDialogId(ConversationData conversationData) {
        if (conversationData.dialogs != null) {
            for (DialogPayload dialog : conversationData.dialogs) {
                if (dialog != null && dialog.dialogType == DialogType.MAIN && dialog.dialogId != null) {
                    return dialog.dialogId;
                }
            }
        }
        return conversationData.conversationId;
    }

    @Override
    public String toString() {
        return "{dialogId: " + dialogId + ", state: " + state + ", type: " + dialogType + ", channel: " + channelType + "}";
    }
}
