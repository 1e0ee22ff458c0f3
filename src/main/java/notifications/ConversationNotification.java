/*
 * Parses a socket notification's "body" object with Gson into a Body holding a subscription id and
 * an array of message changes.
 */
package notifications;

import com.google.gson.Gson;

import model.MessageWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The conversation change notification pushed on the socket: {"body": {"subscriptionId": ...,
 * "changes": [...]}}, each change a MessageWrapper.
 */
public class ConversationNotification {

    public final Body body;

    public ConversationNotification(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when "body" is missing; fields absent from the body
        // stay null, so getChanges may return null.
        body = new Gson().fromJson(json.getJSONObject("body").toString(), Body.class);
    }

    public static class Body {

        private String subscriptionId;
        private MessageWrapper[] changes;

        public String getSubscriptionId() {
            return subscriptionId;
        }

        public MessageWrapper[] getChanges() {
            return changes;
        }
    }
}
