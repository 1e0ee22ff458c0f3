package app.chat.send;

import ams.dialogs.Dialog;
import ams.dialogs.DialogManager;

import auth.error.NotificationSettings;

import model.DialogState;

import infra.Command;

import events.EventBus;

import requests.ChatStateChangeRequest;

/**
 * Notify the server that the active dialog is open.
 */
public class NotifyOpenDialogCommand implements Command {

    private final DialogManager dialogSource;
    private String conversationId;
    private NotificationSettings notificationSettings;

    /**
     * Create a new {@link NotifyOpenDialogCommand} instance.
     *
     * @param dialogSource
     *            The repository where the dialogs are stored.
     * @param notificationSettings the notification settings.
     */
    public NotifyOpenDialogCommand(DialogManager dialogSource, String conversationId, NotificationSettings notificationSettings) {
        this.dialogSource = dialogSource;
        this.conversationId = conversationId;
        this.notificationSettings = notificationSettings;
    }

    @Override
    public void execute() {
        // Posts only when the default dialog is OPEN; otherwise it does nothing and logs nothing.
        // The request carries this command's conversation id and the dialog's own one.
        Dialog activeDialog = dialogSource.getDefault();
        if (activeDialog != null && activeDialog.getState() == DialogState.OPEN) {
            EventBus.getDefault().post(new ChatStateChangeRequest(conversationId, activeDialog.getDialogId(), activeDialog.getConversationId(), notificationSettings));
        }
    }
}
