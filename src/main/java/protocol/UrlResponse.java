/*
 * Response passes the reply body, or an empty object when absent, to UrlResponse, which keeps only
 * the relative path.
 */
package protocol;

import org.json.JSONObject;

/**
 * The URL data of a ".ams.ms.BaseGenerateURL$Response" reply: body {"relativePath": "..."}.
 */
public class UrlResponse {

    public static final String TYPE = ".ams.ms.BaseGenerateURL$Response";

    public final String relativePath;

    UrlResponse(JSONObject body) {
        // The has() check makes a missing path null; optString alone would give an empty string.
        this.relativePath = body.has("relativePath") ? body.optString("relativePath") : null;
    }

    /**
     * The reply frame.
     */
    public static class Response {

        private final UrlResponse data;

        public Response(JSONObject frame) {
            this.data = new UrlResponse(Frames.body(frame));
        }

        public UrlResponse getData() {
            return data;
        }
    }
}
