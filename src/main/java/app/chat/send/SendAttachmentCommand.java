/*
 * Both constructors pass their values on to SendMessageCommand, and the second also passes
 * metadata. Each keeps the stored message's event id.
 */
package app.chat.send;

import common.ConsumerInfo;

import content.MetadataList;

import messaging.core.MessagingController;

/**
 * Sends again a message that is already stored, under its own event id. Nothing new is stored.
 */
public class SendAttachmentCommand extends SendMessageCommand {

    private final String storedEventId;

    public SendAttachmentCommand(MessagingController session, String eventId, String targetId, String brandId, ConsumerInfo consumer) {
        super(session, targetId, brandId, consumer);
        this.storedEventId = eventId;
    }

    public SendAttachmentCommand(MessagingController session, String eventId, String targetId, String brandId, ConsumerInfo consumer,
                                 MetadataList metadata) {
        super(session, targetId, brandId, consumer, metadata);
        this.storedEventId = eventId;
    }

    @Override
    public void execute() {
        // This must come before the send: it replaces the inherited eventId, so the message goes
        // out under its existing id rather than a new one.
        eventId = storedEventId;
        sendMessageIfDialogOpen();
    }
}
