/*
 * Parses the monitoring service's JSON reply once, in fromJson, into an unchanging holder of its
 * visitor, session, page and site ids, its engagement configuration object and one
 * EngagementDetails per entry of the details array. The private constructor leaves fromJson as the
 * only way to build one.
 */
package model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The monitoring service's answer to a get-engagement or send-SDE request:
 * {"visitorId", "sessionId", "pageId", "siteId", "engagementConfig": {...},
 *  "engagementDetails": [{"campaignId", "engagementId", "engagementRevision", "contextId", "campaignType", "connectorId"}]}.
 * Every field is optional.
 */
public class Engagement {

    private final String visitorId;
    private final String sessionId;
    private final String pageId;
    private final String siteId;
    private final JSONObject engagementConfig;
    private final List<EngagementDetails> engagementDetails;

    private Engagement(String visitorId, String sessionId, String pageId, String siteId, JSONObject engagementConfig, List<EngagementDetails> engagementDetails) {
        this.visitorId = visitorId;
        this.sessionId = sessionId;
        this.pageId = pageId;
        this.siteId = siteId;
        this.engagementConfig = engagementConfig;
        this.engagementDetails = engagementDetails;
    }

    /**
     * Parses the reply body; engagementDetails is null when the reply has no such array.
     */
    public static Engagement fromJson(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // Stays null, not empty, when the reply lacks the array, so callers can tell a missing
        // list from an empty one.
        List<EngagementDetails> details = null;
        JSONArray array = object.optJSONArray("engagementDetails");
        if (array != null) {
            details = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws JSONException for an entry that is not an object, so one
                // bad entry fails the whole parse.
                JSONObject item = array.getJSONObject(i);
                // Argument order follows the EngagementDetails constructor, so engagementRevision
                // goes last, as revision.
                details.add(new EngagementDetails(text(item, "campaignId"), text(item, "engagementId"),
                        text(item, "contextId"), text(item, "campaignType"), text(item, "connectorId"),
                        text(item, "engagementRevision")));
            }
        }
        return new Engagement(text(object, "visitorId"), text(object, "sessionId"), text(object, "pageId"),
                text(object, "siteId"), object.optJSONObject("engagementConfig"), details);
    }

    /**
     * isNull is true for an absent key or a JSON null, giving null; any other value, such as the
     * number 42, becomes its text "42".
     */
    private static String text(JSONObject object, String key) {
        return object.isNull(key) ? null : String.valueOf(object.opt(key));
    }

    public String visitorId() {
        return visitorId;
    }

    public String sessionId() {
        return sessionId;
    }

    public String pageId() {
        return pageId;
    }

    public String siteId() {
        return siteId;
    }

    public JSONObject engagementConfig() {
        return engagementConfig;
    }

    public List<EngagementDetails> engagementDetails() {
        return engagementDetails;
    }
}
