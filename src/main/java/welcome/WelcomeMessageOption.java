package welcome;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A quick-reply option of a welcome message: the value sent when the consumer picks it and the
 * text shown for it.
 */
public class WelcomeMessageOption {

    private final String value;
    private final String displayName;

    public WelcomeMessageOption(String value, String displayName) {
        this.value = value;
        this.displayName = displayName;
    }

    /**
     * A quick-reply button showing the display name that sends the value as the consumer's text.
     */
    public JSONObject toQuickReply() {
        try {
            JSONObject publish = new JSONObject().put("type", "publishText").put("text", value);
            return new JSONObject().put("type", "button").put("title", displayName)
                    .put("click", new JSONObject().put("actions", new JSONArray().put(publish)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return displayName + "=" + value;
    }
}
