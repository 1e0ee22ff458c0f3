package subscriptions;

import events.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Frames;

import requests.DialogRequest;

import responses.ServerResponse;

/**
 * Subscribes to the message events of one dialog from a sequence on
 * ("ms.SubscribeMessagingEvents"; body {"conversationId", "dialogId", "fromSeq"}). The server
 * answers "GenericSubscribeResponse", then pushes "ms.MessagingEventNotification" frames for the
 * dialog (see responses.MessageEventHandler).
 */
public class EventSubscription extends DialogRequest {

    public static final String TYPE = "ms.SubscribeMessagingEvents";

    private final String conversationId;
    private final String dialogId;
    private final int fromSeq;
    private EventListener responseHandler;

    /**
     * @param connectionUrl the URL of the brand's socket, which carries the subscription
     */
    public EventSubscription(String connectionUrl, String conversationId, String dialogId, int fromSeq) {
        super(connectionUrl);
        this.conversationId = conversationId;
        this.dialogId = dialogId;
        this.fromSeq = fromSeq;
    }

    public EventListener getResponseHandler() {
        return responseHandler;
    }

    /**
     * The listener that hears the subscription's reply.
     */
    public void setResponseHandler(EventListener responseHandler) {
        this.responseHandler = responseHandler;
        addListener(responseHandler);
    }

    @Override
    protected String buildBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("conversationId", conversationId);
            body.put("dialogId", dialogId);
            body.put("fromSeq", fromSeq);
            return Frames.request(getRequestId(), TYPE, body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getName() {
        return "EventSubscription";
    }

    @Override
    protected String getResponseType() {
        return ServerResponse.TYPE;
    }

    @Override
    protected Object parseResult(JSONObject frame) {
        return new ServerResponse.Payload(frame);
    }
}
