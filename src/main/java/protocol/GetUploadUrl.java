package protocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for a URL to upload a file of the given name and size ("ms.GenerateURLForUploadFile");
 * answered by a UrlResponse.
 */
public class GetUploadUrl {

    public static final String TYPE = "ms.GenerateURLForUploadFile";

    private final String fileName;
    private final int fileSize;

    public GetUploadUrl(String fileName, int fileSize) {
        this.fileName = fileName;
        this.fileSize = fileSize;
    }

    public String build(long requestId) {
        try {
            JSONObject body = new JSONObject();
            body.put("fileName", fileName);
            body.put("fileSize", fileSize);
            return Frames.request(requestId, TYPE, body);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
