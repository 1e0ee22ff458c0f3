/*
 * Builds the "cqm.SubscribeExConversations" frame from the brand id and the constructor's consumer
 * id, brand info and disconnected interval. It names SubscribeResponse.TYPE as the reply type it
 * expects. parseResult wraps the reply frame in a SubscribeResponse.Payload, and onResult saves
 * that payload's subscription id in the ConversationStore under this request's brand id.
 */
package requests;

import connection.ConversationStore;

import org.json.JSONException;
import org.json.JSONObject;

import protocol.Frames;

import responses.SubscribeResponse;

/**
 * Subscribes to the consumer's conversation changes ("cqm.SubscribeExConversations"). The reply
 * gives the subscription id, which is saved with the brand; the server then pushes
 * "cqm.ExConversationChangeNotification" frames with that id.
 */
public class SubscribeRequest extends DialogRequest {

    public static final String TYPE = "cqm.SubscribeExConversations";

    private final ConversationStore store;
    private final long disconnectedInterval;
    private final String brandInfo;
    private final String consumerId;

    public SubscribeRequest(ConversationStore store, long disconnectedInterval, String brandId, String brandInfo, String consumerId) {
        super(brandId);
        this.store = store;
        this.disconnectedInterval = disconnectedInterval;
        this.brandInfo = brandInfo;
        this.consumerId = consumerId;
    }

    @Override
    protected String buildBody() {
        try {
            JSONObject body = new JSONObject();
            body.put("brandId", getBrandId());
            body.put("consumerId", consumerId);
            body.put("brandInfo", brandInfo);
            // JSONObject.put stores the long as a JSON number, not as a string.
            body.put("disconnectedInterval", disconnectedInterval);
            return Frames.request(getRequestId(), TYPE, body);
        } catch (JSONException e) {
            // A JSONException while building the frame surfaces as an unchecked
            // IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected String getName() {
        return "SubscribeRequest";
    }

    @Override
    protected String getResponseType() {
        return SubscribeResponse.TYPE;
    }

    @Override
    protected Object parseResult(JSONObject frame) {
        return new SubscribeResponse.Payload(frame);
    }

    @Override
    protected void onResult(Object result) {
        // The cast holds only while parseResult returns a SubscribeResponse.Payload, so a change
        // to the payload type there must be made here too, or a ClassCastException is thrown.
        store.saveSubscription(((SubscribeResponse.Payload) result).subscriptionId, getBrandId());
    }
}
