package ams.dialogs;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.IncaConversation;

/**
 * Reads one page of the history service's conversation list:
 * {"conversations": [IncaConversation...], "totalCount": n, "nextPageUrl": "..."}. Without a
 * "conversations" array the list is null; without "nextPageUrl" there is no next page.
 */
public class ConversationListParser {

    private static final Gson GSON = new Gson();

    private final List<IncaConversation> conversations;
    private final int totalCount;
    public final String nextPageUrl;

    public ConversationListParser(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONArray array = json.optJSONArray("conversations");
        if (array != null) {
            conversations = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                conversations.add(GSON.fromJson(array.getJSONObject(i).toString(), IncaConversation.class));
            }
        } else {
            conversations = null;
        }
        totalCount = json.optInt("totalCount", conversations != null ? conversations.size() : 0);
        nextPageUrl = json.optString("nextPageUrl", null);
    }

    public List<IncaConversation> getConversations() {
        return conversations;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
