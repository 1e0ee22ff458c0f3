/*
 * Publishes a chat-state event for a conversation. The body is a PublishEvent of type
 * ChatStateEvent carrying the conversation id, the consumer id and the notification settings. The
 * handler parses a PublishEventResponse and accepts it without acting on it.
 */
package requests;

import protocol.BaseRequest;
import protocol.PublishEvent;

import auth.error.NotificationSettings;

import org.json.JSONException;
import org.json.JSONObject;

import handlers.ResponseHandler;

public class ChatStateChangeRequest extends BaseRequest {

    private String conversationId;
    private String consumerId;
    /**
     * Fixed at ChatStateEvent; no constructor or method in this class changes it.
     */
    private PublishEvent.EventType eventType = PublishEvent.EventType.ChatStateEvent;
    private NotificationSettings settings;

    public ChatStateChangeRequest(String requestId, String conversationId, String consumerId, NotificationSettings settings) {
        // The first argument goes straight to the superclass.
        super(requestId);
        this.conversationId = conversationId;
        this.consumerId = consumerId;
        this.settings = settings;
    }

    @Override
    protected String buildBody() {
        return new PublishEvent(
                conversationId,
                consumerId,
                eventType,
                settings
        ).build(getRequestId());
    }

    @Override
    protected String getName() {
        return "ChatStateChangeRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        return new ResponseHandler() {
            @Override
            public String getTypeName() {
                return "ms.PublishEventResponse";
            }

            @Override
            protected boolean handle(Object response) {
                return process((PublishEvent.Response) response);
            }

            protected boolean process(PublishEvent.Response response) {
                // The reply is accepted without being read, so the sender learns nothing of its
                // content.
                return true;
            }

            @Override
            protected PublishEvent.Response parse(JSONObject json) throws JSONException {
                return new PublishEvent.Response(json);
            }
        };
    }
}
