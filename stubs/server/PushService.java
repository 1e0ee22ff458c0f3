// Stands in for the push service (pusher): the pending proactive messages it is given, their deletion and the badge count, served by MessagingServer.
package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pending proactive messages (GET .../proactive/pending-messages, up to "limit"), their deletion
 * (DELETE of the same path with "transactionIds") and the clearing of a consumer's badge (POST
 * .../device/clear-badge-count, answered with the consumer ids cleared). Every request needs the
 * consumer's socket token as bearer.
 */
public class PushService {

    private final List<JSONObject> pending = new ArrayList<>();
    /**
     * Consumer id to the number of proactive messages it was given and has not cleared.
     */
    private final Map<String, Integer> badges = new HashMap<>();

    /**
     * A proactive message of the given type ("PROACTIVE", "REGULAR", ...) waits for every consumer;
     * its transaction id is answered.
     */
    public synchronized String addPendingMessage(String text, String type) throws JSONException {
        String id = UUID.randomUUID().toString();
        pending.add(new JSONObject().put("transactionId", id).put("message", text).put("type", type)
                .put("expiresAt", System.currentTimeMillis() + 3600_000L));
        return id;
    }

    public synchronized List<String> getPendingIds() throws JSONException {
        List<String> ids = new ArrayList<>();
        for (JSONObject message : pending) {
            ids.add(message.getString("transactionId"));
        }
        return ids;
    }

    public synchronized int getBadge(String consumerId) {
        return badges.getOrDefault(consumerId, 0);
    }

    /**
     * The answer to a push request of the consumer (null: no valid token), or null when the path
     * is not the push service's.
     */
    synchronized MockResponse answer(RecordedRequest request, String consumer) throws JSONException {
        String path = request.getRequestUrl().encodedPath();
        boolean messages = path.matches("/api/account/[^/]+/proactive/pending-messages");
        boolean badge = path.matches("/api/account/[^/]+/device/clear-badge-count");
        if (!messages && !badge) {
            return null;
        }
        if (consumer == null) {
            return new MockResponse().setResponseCode(401);
        }
        if (badge) {
            badges.remove(consumer);
            return new MockResponse().setResponseCode(200).setBody(new JSONArray().put(consumer).toString());
        }
        if (request.getMethod().equals("DELETE")) {
            List<String> ids = Arrays.asList(String.valueOf(request.getRequestUrl().queryParameter("transactionIds")).split(","));
            pending.removeIf(message -> ids.contains(message.optString("transactionId")));
            return new MockResponse().setResponseCode(200);
        }
        String limit = request.getRequestUrl().queryParameter("limit");
        JSONArray answer = new JSONArray();
        for (JSONObject message : pending) {
            if (limit == null || answer.length() < Integer.parseInt(limit)) {
                answer.put(message);
            }
        }
        badges.put(consumer, answer.length());
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(answer.toString());
    }
}
