package requests;

import ams.dialogs.ChatMessage;

import content.MetadataList;

import handlers.ResponseHandler;

import messaging.core.MessagingController;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.BaseRequest;
import protocol.Frames;
import protocol.PublishEvent;

/**
 * Sends one consumer message into a dialog as an "ms.PublishEvent" with a "ContentEvent". The
 * text and content type are those of the stored message with this event id. The server's
 * "ms.PublishEventResponse" is accepted without being read.
 */
public class SendMessageRequest extends BaseRequest {

    private final MessagingController controller;
    private final String eventId;
    private final String targetId;
    private String dialogId;
    private String conversationId;
    private String senderId;
    private MetadataList metadata;

    public SendMessageRequest(MessagingController controller, String eventId, String targetId, String brandId, String dialogId, String conversationId) {
        super(brandId);
        this.controller = controller;
        this.eventId = eventId;
        this.targetId = targetId;
        this.dialogId = dialogId;
        this.conversationId = conversationId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setMetadata(MetadataList metadata) {
        this.metadata = metadata;
    }

    /**
     * A message queued while its dialog was pending gets the server's ids once the dialog opens.
     */
    public SendMessageRequest setDialogId(String dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public SendMessageRequest setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * The row id of the stored message with this event id, or -1 when there is none.
     */
    public long getMessageId() {
        ChatMessage message = controller.conversationManager.findMessage(eventId);
        return message != null ? message.getId() : -1;
    }

    /**
     * The "ContentEvent" sent; subclasses add their parts to it.
     */
    protected JSONObject buildEvent() throws JSONException {
        ChatMessage message = controller.conversationManager.findMessage(eventId);
        JSONObject event = new JSONObject();
        event.put("type", "ContentEvent");
        event.put("eventId", eventId);
        event.put("senderId", senderId);
        if (message != null) {
            event.put("message", message.getText());
            event.put("contentType", message.getContentType());
        }
        return event;
    }

    @Override
    protected String buildBody() {
        try {
            JSONObject body = new JSONObject();
            // With no dialog yet, the target id stands for the conversation.
            body.put("conversationId", conversationId != null ? conversationId : targetId);
            body.put("dialogId", dialogId);
            body.put("event", buildEvent());
            if (metadata != null) {
                body.put("metadata", metadata.getItems());
            }
            return Frames.request(getRequestId(), PublishEvent.TYPE, body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getName() {
        return "SendMessageRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return "ms.PublishEventResponse";
            }

            @Override
            protected Object parse(JSONObject frame) {
                return new PublishEvent.Response(frame);
            }

            @Override
            protected boolean handle(Object response) {
                return true;
            }
        };
    }
}
