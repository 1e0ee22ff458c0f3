package app.chat.send;

import ams.dialogs.Invitation;

import common.ConsumerInfo;

import messaging.core.MessagingController;

/**
 * Sends a submitted form under the event id of its form message, which is already stored.
 */
public class FormSendWithTokenCommand extends FormSendFileCommand {

    private final String formEventId;

    public FormSendWithTokenCommand(Invitation invitation, String eventId, ConsumerInfo consumer, MessagingController messagingController) {
        super(invitation, consumer, messagingController);
        this.formEventId = eventId;
    }

    @Override
    public void execute() {
        eventId = formEventId;
        sendMessageIfDialogOpen();
    }
}
