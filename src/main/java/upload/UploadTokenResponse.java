/*
 * Holds the reply's type name and the Token read from its body; the request's handler matches
 * replies by TYPE and builds one Token from each frame.
 */
package upload;

import org.json.JSONObject;

/**
 * The "ms.GenerateUploadTokenResponse" reply: body {"token": "...", "tokenData": "..."}.
 */
public final class UploadTokenResponse {

    public static final String TYPE = "ms.GenerateUploadTokenResponse";

    private UploadTokenResponse() {
    }

    public static final class Body {

        private Body() {
        }

        public static class Token {

            public final String token;
            public final String tokenData;

            public Token(JSONObject frame) {
                JSONObject body = frame.optJSONObject("body");
                // A missing body or field leaves the value null instead of throwing.
                this.token = body != null ? body.optString("token", null) : null;
                this.tokenData = body != null ? body.optString("tokenData", null) : null;
            }
        }
    }
}
