package responses;

import org.json.JSONObject;

/**
 * The "cqm.SubscribeExConversationsResponse" reply.
 */
public final class SubscribeResponse {

    public static final String TYPE = "cqm.SubscribeExConversationsResponse";

    private SubscribeResponse() {
    }

    /**
     * The reply body: {"subscriptionId": "..."}; the change notifications that follow carry the
     * same id.
     */
    public static class Payload {

        public final String subscriptionId;

        public Payload(JSONObject frame) {
            JSONObject body = frame.optJSONObject("body");
            this.subscriptionId = body != null ? body.optString("subscriptionId", null) : null;
        }
    }
}
