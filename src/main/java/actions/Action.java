package actions;

import org.json.JSONObject;

/**
 * A click action of a structured-content element; its text is the action's "name", or its
 * "text" when it has no name.
 */
public abstract class Action {

    private final String text;

    protected Action(JSONObject obj) {
        text = obj.optString("name", obj.optString("text"));
    }

    public String getText() {
        return text;
    }
}
