package app.chat.send;

import content.MetadataList;

import model.DeliveryStatus;

import infra.Command;
import sdk.ConnectionState;
import core.ConsumerTokenStore;

import messaging.core.AppContainer;

import logging.Logger;

import events.EventBus;

import requests.DeliveryStatusUpdateRequest;

import java.util.Arrays;
import java.util.List;

/**
 * Sends a delivery status update for the given sequence numbers.
 */

public class DeliveryStatusUpdateCommand implements Command {

    private static final String TAG = "DeliveryStatusUpdateCommand";

    private String conversationId;
    private String dialogId;
    private DeliveryStatus status;
    private String contactKey;
    private String sessionKey;
    /**
     * Raw list. The single-number constructors wrap the number in a fixed-size one-element list.
     */
    private List sequenceNumbers;
    private MetadataList metadata;

    public DeliveryStatusUpdateCommand(String conversationId, String dialogId, String contactKey, String sessionKey, List sequenceNumbers) {
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.contactKey = contactKey;
        this.sessionKey = sessionKey;
        this.sequenceNumbers = sequenceNumbers;
    }

    /**
     * Update the status of a single sequence number.
     *
     * @param status
     *            The {@link DeliveryStatus} to send; when null it is chosen on execution.
     */
    public DeliveryStatusUpdateCommand(String conversationId, String dialogId, String contactKey, String sessionKey,
                                       int sequenceNumber, DeliveryStatus status) {
        // Autoboxes, so sequence 7 becomes a List of one Integer, [7].
        this(conversationId, dialogId, contactKey, sessionKey, Arrays.asList(sequenceNumber));
        this.status = status;
    }

    public DeliveryStatusUpdateCommand(String conversationId, String dialogId, String contactKey, String sessionKey,
                                       int sequenceNumber, DeliveryStatus status, MetadataList metadata) {
        this(conversationId, dialogId, contactKey, sessionKey, sequenceNumber, status);
        this.metadata = metadata;
    }

    @Override
    public void execute() {
        // Nothing is sent while the connection state is CLOSE.
        if (AppContainer.getInstance().getMessagingController().getConversationViewParams().getConnectionState() == ConnectionState.CLOSE) {
            return;
        }

        // A null status is chosen here. With no dialog id, or one not in the token store, the
        // status becomes ACCEPT. Otherwise it becomes READ. The choice stays on the field, so a
        // later execute on this instance skips this step.
        if (status == null) {
            if (dialogId == null || !ConsumerTokenStore.getInstance().contains(dialogId)) {
                status = DeliveryStatus.ACCEPT;
            } else {
                status = DeliveryStatus.READ;
            }
        }

        DeliveryStatusUpdateRequest request = new DeliveryStatusUpdateRequest(conversationId, contactKey,
            sessionKey, status, sequenceNumbers);
        // Metadata may be null when the constructor without it was used.
        request.setDeliveryCallback(metadata);
        Logger.appLog.debug(TAG, String.format("Sending status update request to the agent. Sequence: %s, Status: %s", sequenceNumbers, status));
        EventBus.getDefault().post(request);
    }
}
