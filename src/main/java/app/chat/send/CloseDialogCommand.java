package app.chat.send;

import ams.dialogs.Dialog;
import ams.dialogs.DialogManager;

import errors.ErrorCode;

import logging.Logger;

import core.ChatCallback;
import infra.Command;

import events.EventBus;

import requests.CloseDialogRequest;

/**
 * Send a message to the server indicating the user is closing the dialog.
 */
public class CloseDialogCommand implements Command {

    private static final String TAG = "CloseDialogCommand";

    private final DialogManager dialogSource;
    private String conversationId;
    private String dialogId;
    private ChatCallback listener;
    private CloseDialogRequest closeRequest;

    /**
     * Create a {@link CloseDialogCommand} instance.
     *
     * @param dialogSource
     *            The repository where the dialogs are stored.
     * @param dialogId         the ID of the dialog that should be closed.
     * @param conversationId   the AMS conversation
     */
    public CloseDialogCommand(DialogManager dialogSource, String dialogId, String conversationId) {
        this.dialogSource = dialogSource;
        this.conversationId = conversationId;
        this.dialogId = dialogId;
    }

    /**
     * Set the {@link ChatCallback} that will be informed about this command state.
     *
     * @param listener
     *            The {@link ChatCallback} implementation, use NULL to clear it.
     */
    public void setListener(ChatCallback listener) {
        // Works before or after execute. After execute, the listener is also passed to the request
        // already posted.
        this.listener = listener;
        if (closeRequest != null) {
            closeRequest.setCallback(listener);
        }
    }

    @Override
    public void execute() {
        Dialog dialog = dialogSource.getDefault();
        if (dialog != null) {
            String dialogId = dialog.getDialogId();
            // Closes only when the requested id matches the default dialog, ignoring case. A
            // mismatch is logged and nothing is posted.
            if (dialogId.equalsIgnoreCase(this.dialogId)) {
                closeRequest = new CloseDialogRequest(conversationId, dialog.getConversationId(), dialogId, "Closed by Consumer");
                closeRequest.setCallback(listener);
                EventBus.getDefault().post(closeRequest);
            } else {

                Logger.appLog.error(TAG, ErrorCode.ERR_000000E3, "The dialog with this ID (" + this.dialogId + ") is not an active dialog");
            }
        } else {
            Logger.appLog.error(TAG, ErrorCode.ERR_000000E4, "No open dialog found. Aborting resolve conversation command.");
        }
    }
}
