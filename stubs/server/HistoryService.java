// Stands in for the conversation history service and the agents' profiles, served by MessagingServer from the conversations it kept.
package server;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The consumer's closed conversations started within [startFrom, startTo] (newest first, one page
 * of "limit" from "offset"), a conversation's messages, and the profile of an agent (le-users).
 * History requests need the consumer's socket token as bearer.
 */
class HistoryService {

    private static final String HISTORY = "/messaging_history/api/account/[^/]+/conversations/";

    /**
     * The answer to a history or agent profile request of the consumer (null: no valid token), or
     * null when the path is not theirs.
     */
    static MockResponse answer(RecordedRequest request, String consumer, List<MessagingServer.Conversation> conversations,
                               String agentId, String agentName) throws JSONException {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        if (path.matches("/api/account/[^/]+/configuration/le-users/users/[^/]+")) {
            if (!path.endsWith("/" + agentId)) {
                return new MockResponse().setResponseCode(404);
            }
            return json(new JSONObject().put("id", agentId).put("name", agentName).put("displayName", agentName)
                    .put("senderType", "AGENT"));
        }
        if (!path.matches(HISTORY + ".*")) {
            return null;
        }
        if (consumer == null) {
            return new MockResponse().setResponseCode(401);
        }
        if (path.matches(HISTORY + "consumer/metadata/search")) {
            long from = Long.parseLong(url.queryParameter("startFrom"));
            long to = Long.parseLong(url.queryParameter("startTo"));
            int offset = Integer.parseInt(url.queryParameter("offset"));
            int limit = Integer.parseInt(url.queryParameter("limit"));
            JSONArray found = new JSONArray();
            for (int i = conversations.size() - 1; i >= 0; i--) {
                MessagingServer.Conversation conversation = conversations.get(i);
                if (conversation.consumerId.equals(consumer) && conversation.state.equals("CLOSE")
                        && conversation.startTime >= from && conversation.startTime <= to) {
                    found.put(conversation.change().getJSONObject("info").getJSONObject("details").put("conversationId", conversation.id));
                }
            }
            JSONArray page = new JSONArray();
            for (int i = offset; i < found.length() && page.length() < limit; i++) {
                page.put(found.get(i));
            }
            return json(new JSONObject().put("conversations", page).put("totalCount", found.length()));
        }
        if (path.matches(HISTORY + "conversation/content/search")) {
            for (MessagingServer.Conversation conversation : conversations) {
                if (conversation.consumerId.equals(consumer) && conversation.id.equals(url.queryParameter("conversationId"))) {
                    return json(new JSONObject().put("messageEventRecords", new JSONArray(conversation.messages)));
                }
            }
        }
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
