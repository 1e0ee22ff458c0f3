package model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The call a co-browse dialog describes in its payload: {"mode": "VIDEO_CALL" or "VOICE_CALL",
 * "url": the call page, "state": "INVITED", "ACCEPTED" or "ENDED"}. It is terminated once the
 * call ended or the dialog closed.
 */
public class DialogMetadata {

    private final String url;
    private final boolean video;
    private volatile boolean terminated;

    public DialogMetadata(String url, boolean video, boolean terminated) {
        this.url = url;
        this.video = video;
        this.terminated = terminated;
    }

    /**
     * The call of the dialog's payload; null when it has none or it is not readable.
     */
    public static DialogMetadata from(DialogPayload dialog) {
        if (dialog.payload == null) {
            return null;
        }
        try {
            JSONObject payload = new JSONObject(dialog.payload);
            boolean ended = "ENDED".equals(payload.optString("state")) || dialog.state == DialogState.CLOSE || dialog.endTimestamp != -1;
            return new DialogMetadata(payload.optString("url", null), "VIDEO_CALL".equals(payload.optString("mode")), ended);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isVideo() {
        return video;
    }

    public boolean isTerminated() {
        return terminated;
    }

    public void terminate() {
        terminated = true;
    }
}
