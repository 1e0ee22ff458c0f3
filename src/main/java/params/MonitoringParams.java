package params;

import org.json.JSONArray;

/**
 * What an engagement request is made for: the page, its entry points and the engagement
 * attributes. Any of them may be null.
 */
public class MonitoringParams {

    private final String pageId;
    private final JSONArray entryPoints;
    private final JSONArray engagementAttributes;

    public MonitoringParams(String pageId, JSONArray entryPoints, JSONArray engagementAttributes) {
        this.pageId = pageId;
        this.entryPoints = entryPoints;
        this.engagementAttributes = engagementAttributes;
    }

    public String pageId() {
        return pageId;
    }

    public JSONArray entryPoints() {
        return entryPoints;
    }

    public JSONArray engagementAttributes() {
        return engagementAttributes;
    }
}
