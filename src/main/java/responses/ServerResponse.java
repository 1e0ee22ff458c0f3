package responses;

import org.json.JSONObject;

/**
 * The "GenericSubscribeResponse" reply to a dialog's message-event subscription.
 */
public final class ServerResponse {

    public static final String TYPE = "GenericSubscribeResponse";

    private ServerResponse() {
    }

    /**
     * The reply; its listeners read nothing from it.
     */
    public static class Payload {

        public Payload(JSONObject frame) {
        }
    }
}
