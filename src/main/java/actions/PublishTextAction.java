package actions;

import org.json.JSONObject;

/**
 * Sends "text" as the consumer's message; "callbackKey" goes with it.
 */
public class PublishTextAction extends Action {

    private final String publishText;
    private final String callbackKey;

    public PublishTextAction(JSONObject obj) {
        super(obj);
        publishText = obj.optString("text");
        // Null, not "", when the entry has no "callbackKey".
        callbackKey = obj.optString("callbackKey", null);
    }

    /**
     * Overrides Action.getText: this gives the raw "text" field, so an action "name" never
     * replaces the text that is published.
     */
    public String getText() {
        return publishText;
    }

    public String getCallbackKey() {
        return callbackKey;
    }
}
