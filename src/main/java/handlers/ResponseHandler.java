package handlers;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles one type of socket frame: a reply to a request (matched by the request id) or a
 * notification (matched by its type). connection.ConnectionManager picks the handler through
 * selectHandler, then parses the whole frame and handles the result.
 */
public abstract class ResponseHandler {

    /**
     * The frame type this handler reads, e.g. "StringResponse".
     */
    public abstract String getTypeName();

    protected abstract Object parse(JSONObject frame) throws JSONException;

    /**
     * Returns true once the frame is handled; a request stays pending until then.
     */
    protected abstract boolean handle(Object response);

    /**
     * The handler for a reply of the given type, or null if none reads it.
     */
    public ResponseHandler selectHandler(String responseType) {
        return findHandler(responseType);
    }

    protected ResponseHandler findHandler(String responseType) {
        return TextUtils.equals(responseType, getTypeName()) ? this : null;
    }

    /**
     * The socket closed before the reply arrived.
     */
    protected void onSocketClosed() {
    }

    /**
     * Parses and handles one frame; called by the connection manager.
     */
    public final boolean handleFrame(JSONObject frame) throws JSONException {
        return handle(parse(frame));
    }

    /**
     * Tells the handler its request was lost; called by the connection manager.
     */
    public final void notifySocketClosed() {
        onSocketClosed();
    }
}
