/*
 * Reads the reply to a conversation request: Response takes the code from the frame and hands the
 * body, or an empty object when there is none, to the data constructor.
 */
package protocol;

import org.json.JSONObject;

/**
 * The "cm.RequestConversationResponse" reply: the code and body {"conversationId": "..."}.
 */
public class NewConversationResponse {

    public static final String TYPE = "cm.RequestConversationResponse";

    public final String conversationId;

    NewConversationResponse(JSONObject body) {
        // A missing conversationId gives null rather than an empty string, so callers can test for
        // absence.
        this.conversationId = body.optString("conversationId", null);
    }

    @Override
    public String toString() {
        return "NewConversationResponse{conversationId=" + conversationId + "}";
    }

    /**
     * The reply frame.
     */
    public static class Response {

        public final int code;
        private final NewConversationResponse data;

        public Response(JSONObject frame) {
            this.code = frame.optInt(Frames.CODE);
            this.data = new NewConversationResponse(Frames.body(frame));
        }

        public NewConversationResponse getData() {
            return data;
        }
    }
}
