package payload;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A JSON object sent as an HTTPS request body.
 */
public class JsonBody {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final JSONObject json;

    public JsonBody(JSONObject json) {
        this.json = json;
    }

    public RequestBody toRequestBody() {
        return RequestBody.create(json.toString(), JSON);
    }
}
