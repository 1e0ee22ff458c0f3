/*
 * Extends the base send-message event with a "file" object built from the values given through
 * setFileInfo.
 */
package outgoing;

import messaging.core.MessagingController;

import org.json.JSONException;
import org.json.JSONObject;

import requests.SendMessageRequest;

/**
 * Sends a file message: the "ContentEvent" also carries the uploaded file's URLs and a data URI of
 * its preview.
 */
public class FileChatMessage extends SendMessageRequest {

    private String fileConversationId;
    private String thumbnailUrl;
    private String fileUrl;
    private String dataUri;

    public FileChatMessage(MessagingController controller, String eventId, String targetId, String brandId, String dialogId, String conversationId) {
        super(controller, eventId, targetId, brandId, dialogId, conversationId);
    }

    /**
     * Call before the event is built, or every file field is null; org.json's put removes keys set
     * to null, leaving an empty "file" object. This conversation id is stored apart from the
     * constructor's.
     */
    public void setFileInfo(String conversationId, String thumbnailUrl, String fileUrl, String dataUri) {
        this.fileConversationId = conversationId;
        this.thumbnailUrl = thumbnailUrl;
        this.fileUrl = fileUrl;
        this.dataUri = dataUri;
    }

    @Override
    protected JSONObject buildEvent() throws JSONException {
        JSONObject file = new JSONObject();
        file.put("conversationId", fileConversationId);
        file.put("thumbnailUrl", thumbnailUrl);
        file.put("fileUrl", fileUrl);
        file.put("dataUri", dataUri);
        // put returns the same object, so the base event is returned with "file" added.
        return super.buildEvent().put("file", file);
    }

    @Override
    protected String getName() {
        return "FileChatMessage";
    }
}
