package protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a URL to download a shared file ("ms.GenerateURLForDownloadFile"); answered by a
 * UrlResponse.
 */
public class GetDownloadUrl {

    public static final String TYPE = "ms.GenerateURLForDownloadFile";

    private final String relativePath;

    public GetDownloadUrl(String relativePath) {
        this.relativePath = relativePath;
    }

    public String build(long requestId) {
        try {
            return Frames.request(requestId, TYPE, new JSONObject().put("relativePath", relativePath));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
