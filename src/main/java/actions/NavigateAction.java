/*
 * Keeps a navigate action's "uri" and "target", both read once at construction; either reads as ""
 * when absent.
 */
package actions;

import org.json.JSONObject;

/**
 * Navigates to "uri" in the "target" given.
 */
public class NavigateAction extends Action {

    private final String url;
    private final String target;

    public NavigateAction(JSONObject obj) {
        super(obj);
        url = obj.optString("uri");
        target = obj.optString("target");
    }

    public String getUrl() {
        return url;
    }

    public String getTarget() {
        return target;
    }
}
