/*
 * Sends a file as a document message. It reuses the upload, store and send flow of
 * SendFileCommand, tags the stored message with the document consumer type, and rebuilds the data
 * URI from its own MIME type once the upload result arrives.
 */
package app.chat.send;

import ams.dialogs.ChatMessage;

import common.ConsumerInfo;

import messaging.core.MessagingController;

public class DocumentSendFileCommand extends SendFileCommand
{

    /**
     * MIME type written into the data URI in place of the content type that the base class uses
     * there.
     */
    private String mimeType;


    public DocumentSendFileCommand(MessagingController messagingController, String conversationId, String contactKey, String contentType, String thumbnailPath,
                                   String localFilePath, String fileName, ConsumerInfo consumer, String mimeType )
    {
        super( messagingController, conversationId, contactKey, contentType, thumbnailPath, localFilePath, fileName, consumer );
        this.mimeType = mimeType;
    }


    @Override
    protected ChatMessage.ConsumerType getConsumerType( ConsumerInfo consumer )
    {
            // The consumer's masked state is ignored, so documents always get this one type.
            return ChatMessage.ConsumerType.CONSUMER_DOCUMENT;
    }

    @Override
    public void setUploadResult( String thumbUrl, String fileUrl, String data )
    {
        super.setUploadResult( thumbUrl, fileUrl, data );

        // Runs after the base call so this URI replaces the one built from contentType; e.g.
        // mimeType application/pdf and data abc give data:application/pdf;base64,abc.
        dataUri = "data:" + mimeType + ";base64," + data;
    }
}
