/*
 * Sends an image file through the SendFileCommand flow. Its only addition is the message type: the
 * masked image type for a masked consumer, otherwise the plain image type.
 */
package app.chat.send;

import ams.dialogs.ChatMessage;

import common.ConsumerInfo;

import messaging.core.MessagingController;

public class ImageSendFileCommand extends SendFileCommand
{

	public ImageSendFileCommand( MessagingController messagingController, String conversationId, String contactKey, String contentType, String
			thumbnailPath, String localFilePath, String fileName, ConsumerInfo consumer )
	{
		super( messagingController, conversationId, contactKey, contentType, thumbnailPath, localFilePath, fileName, consumer );
	}


	@Override
	protected ChatMessage.ConsumerType getConsumerType( ConsumerInfo consumer )
	{
		// Masking is read from the consumer that buildChatMessage passes in.
		return consumer.isMasked() ? ChatMessage.ConsumerType.CONSUMER_IMAGE_MASKED : ChatMessage.ConsumerType.CONSUMER_IMAGE;
	}
}
