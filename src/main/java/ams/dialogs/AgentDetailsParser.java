package ams.dialogs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an agent profile reply: {"id", "name", "displayName", "title", "avatarUrl",
 * "department", "senderType" (AGENT, BOT or CONTROLLER)}. Missing text fields read as "";
 * a missing or unknown sender type reads as AGENT.
 */
public class AgentDetailsParser {

    private final JSONObject json;

    /**
     * A reply that is not a JSON object throws IllegalArgumentException.
     */
    public AgentDetailsParser(String response) {
        try {
            this.json = new JSONObject(response);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Agent details are not a JSON object", e);
        }
    }

    public String getId() {
        return json.optString("id");
    }

    public String getName() {
        return json.optString("name");
    }

    public String getDisplayName() {
        return json.optString("displayName");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getAvatarUrl() {
        return json.optString("avatarUrl");
    }

    public String getDepartment() {
        return json.optString("department");
    }

    public SenderType getSenderType() {
        String type = json.optString("senderType");
        for (SenderType senderType : SenderType.values()) {
            if (senderType.name().equalsIgnoreCase(type)) {
                return senderType;
            }
        }
        return SenderType.AGENT;
    }
}
