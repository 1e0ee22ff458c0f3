package protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and reads the JSON frames of the socket protocol (see package-info).
 */
public final class Frames {

    public static final String KIND = "kind";
    public static final String ID = "id";
    public static final String REQUEST_ID = "reqId";
    public static final String TYPE = "type";
    public static final String CODE = "code";
    public static final String BODY = "body";

    private Frames() {
    }

    /**
     * The request frame for the given id, type and body.
     */
    public static String request(long requestId, String type, JSONObject body) {
        try {
            JSONObject frame = new JSONObject();
            frame.put(KIND, "req");
            frame.put(ID, requestId);
            frame.put(TYPE, type);
            frame.put(BODY, body);
            return frame.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The body object of a frame, empty when the frame has none.
     */
    static JSONObject body(JSONObject frame) {
        JSONObject body = frame.optJSONObject(BODY);
        return body != null ? body : new JSONObject();
    }
}
