/*
 * Keeps a link action's "uri", read once at construction; it reads as "" when absent.
 */
package actions;

import org.json.JSONObject;

/**
 * Opens "uri".
 */
public class LinkAction extends Action {

    private final String url;

    public LinkAction(JSONObject obj) {
        super(obj);
        url = obj.optString("uri");
    }

    public String getUrl() {
        return url;
    }
}
