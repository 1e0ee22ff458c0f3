/*
 * Sends a voice recording through the file sending command. It marks the stored message as a voice
 * type and, after upload, sets the data URI from the MIME type and the content URL.
 */
package app.chat.send;

import ams.dialogs.ChatMessage;

import common.ConsumerInfo;

import messaging.core.MessagingController;

public class SendVoiceMessageCommand extends SendFileCommand {
    private String mimeType;

    public SendVoiceMessageCommand(MessagingController session, String conversationId, String contactKey, String dataUri, String filePath,
                                   String thumbnailUrl, String thumbnailPath, ConsumerInfo consumer,
                                   String mimeType) {
        super(session, conversationId, contactKey, dataUri, filePath, thumbnailUrl, thumbnailPath, consumer);
        this.mimeType = mimeType;
    }

    @Override
    protected ChatMessage.ConsumerType getConsumerType(ConsumerInfo consumer) {
        return ChatMessage.ConsumerType.CONSUMER_VOICE;
    }

    @Override
    public void setUploadResult(String filePath, String contentThumbnailUrl, String contentUrl) {
        super.setUploadResult(filePath, contentThumbnailUrl, contentUrl);
        // Set after the parent call; e.g. mime type audio/mp4 and content abc give
        // data:audio/mp4;base64,abc.
        dataUri = "data:" + mimeType + ";base64," + contentUrl;
    }
}
