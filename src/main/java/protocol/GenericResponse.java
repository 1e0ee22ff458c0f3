package protocol;

import org.json.JSONObject;

/**
 * A "StringResponse" reply: a status code and, for errors, the error text as the body.
 */
public class GenericResponse {

    public final int code;
    private final String error;

    public GenericResponse(JSONObject frame) {
        this.code = frame.optInt(Frames.CODE);
        this.error = frame.optString(Frames.BODY);
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        return "GenericResponse{code=" + code + ", error=" + error + "}";
    }
}
