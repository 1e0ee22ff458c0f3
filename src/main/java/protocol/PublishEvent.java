package protocol;

import auth.error.NotificationSettings;

import content.MetadataList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes an event on a conversation ("ms.PublishEvent"): a delivery status for message
 * sequences, or the consumer's chat state. The server answers with "ms.PublishEventResponse".
 */
public class PublishEvent {

    public static final String TYPE = "ms.PublishEvent";

    public enum EventType {
        AcceptStatusEvent,
        ChatStateEvent
    }

    private final JSONObject body = new JSONObject();

    /**
     * A delivery status (e.g. "ACCEPT", "READ") for the given message sequences.
     */
    public PublishEvent(String conversationId, String consumerId, EventType eventType, String status, int[] sequences, MetadataList metadata) {
        try {
            JSONArray sequenceList = new JSONArray();
            for (int sequence : sequences) {
                sequenceList.put(sequence);
            }
            JSONObject event = new JSONObject();
            event.put("type", eventType.name());
            event.put("status", status);
            event.put("sequenceList", sequenceList);
            body.put("conversationId", conversationId);
            body.put("consumerId", consumerId);
            body.put("event", event);
            if (metadata != null) {
                body.put("metadata", metadata.getItems());
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The consumer's chat state.
     */
    public PublishEvent(String conversationId, String consumerId, EventType eventType, NotificationSettings settings) {
        try {
            JSONObject event = new JSONObject();
            event.put("type", eventType.name());
            event.put("chatState", String.valueOf(settings));
            body.put("conversationId", conversationId);
            body.put("consumerId", consumerId);
            body.put("event", event);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String build(long requestId) {
        return Frames.request(requestId, TYPE, body);
    }

    /**
     * The "ms.PublishEventResponse" reply; its callers read nothing from it.
     */
    public static class Response {

        public Response(JSONObject frame) {
        }
    }
}
