package protocol;

import model.ConversationState;
import model.CsatRating;
import model.DialogState;
import model.TtrType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Updates one field of a conversation ("cm.UpdateConversationField"): its TTR, its state, a
 * dialog's state, or a CSAT rating. The server answers with a "StringResponse".
 */
public class DialogUpdate {

    public static final String TYPE = "cm.UpdateConversationField";

    private final JSONObject body = new JSONObject();

    /**
     * A TTR change, field "TTRField".
     */
    public DialogUpdate(String conversationId, String field, TtrType ttrType, int value) {
        try {
            body.put("conversationId", conversationId);
            body.put("field", field);
            body.put("ttrType", ttrType.name());
            body.put("value", value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A dialog state change, field "DialogChange".
     */
    public DialogUpdate(String conversationId, String dialogId, String field, String closeReason, DialogState state) {
        try {
            body.put("conversationId", conversationId);
            body.put("dialogId", dialogId);
            body.put("field", field);
            body.put("closeReason", closeReason);
            body.put("state", state.name());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A conversation state change, field "ConversationStateField" (e.g. CLOSE to resolve it).
     */
    public DialogUpdate(String conversationId, String field, ConversationState state) {
        try {
            body.put("conversationId", conversationId);
            body.put("field", field);
            body.put("state", state.name());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A CSAT rating, field "CSATRate".
     */
    public DialogUpdate(String conversationId, String field, int score, int maxScore, CsatRating rating) {
        try {
            body.put("conversationId", conversationId);
            body.put("field", field);
            body.put("score", score);
            body.put("maxScore", maxScore);
            body.put("rating", rating.name());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String build(long requestId) {
        return Frames.request(requestId, TYPE, body);
    }
}
