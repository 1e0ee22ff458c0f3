/*
 * Builds the "ms.InteractionEvent" frame from three values fixed at construction. buildBody puts
 * them into a JSON object and wraps it with Frames.request under this request's id and TYPE.
 * Replies go to a StringResponseHandler, so they only reach the debug log.
 */
package requests;

import handlers.ResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.BaseRequest;
import protocol.Frames;

/**
 * Reports a consumer interaction such as playing or pausing a voice message
 * ("ms.InteractionEvent"; body {"event", "trackingType", "interactionType"}). The reply is only
 * logged.
 */
public class InteractionEventRequest extends BaseRequest {

    public static final String TYPE = "ms.InteractionEvent";

    private final String event;
    private final int trackingType;
    private final int interactionType;

    public InteractionEventRequest(String accountId, String event, int trackingType, int interactionType) {
        super(accountId);
        this.event = event;
        this.trackingType = trackingType;
        this.interactionType = interactionType;
    }

    @Override
    protected String buildBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("event", event);
            body.put("trackingType", trackingType);
            body.put("interactionType", interactionType);
            // A JSONException from any put or from Frames.request ends up in the catch below.
            return Frames.request(getRequestId(), TYPE, body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getName() {
        return "InteractionEventRequest";
    }

    @Override
    protected ResponseHandler createResponseHandler() {
        // A null callback means neither a reply code nor a closed socket reaches any caller.
        return new StringResponseHandler(getName(), null, null);
    }
}
