/*
 * Sends a form invitation as a chat message. The invitation's target ID serves as both the
 * conversation ID and the contact key. Its form ID and form type are kept so the request can be
 * built as a FormChatMessage. The stored ChatMessage is tagged as a form message and carries the
 * consumer's text.
 */
package app.chat.send;

import ams.dialogs.ChatMessage;
import ams.dialogs.Invitation;

import common.ConsumerInfo;
import encoding.EncodingVersion;

import outgoing.FormChatMessage;

import messaging.core.MessagingController;

public class FormSendFileCommand extends SendMessageCommand
{

	private String formType;

	private String formId;


	public FormSendFileCommand( Invitation invitation, ConsumerInfo consumer, MessagingController messagingController )
	{
		super( messagingController, invitation.getTargetId(), invitation.getTargetId(), consumer );
		// The target ID is given to the superclass and then assigned again here, so these fields
		// end up holding it regardless of what the superclass constructor stores.
		this.contactKey = invitation.getTargetId();
		this.conversationId = invitation.getTargetId();
		this.consumer = consumer;
		this.formId = invitation.getFormId();
		this.formType = invitation.getFormType();
	}

	@Override
	protected FormChatMessage createMessageRequest( MessagingController messagingController, String mobileNumber, String sessionKey, String
			dialogId, String eventKey, String metadata )
	{
		// Adds the form type and form ID on top of the standard request arguments.
		return new FormChatMessage( messagingController, mobileNumber, sessionKey, dialogId, eventKey, metadata, formType, formId );
	}

	@Override
	protected ChatMessage buildChatMessage( String dialogId, ConsumerInfo consumer, ChatMessage.MessageState messageState )
	{
		// consumerName and eventId are inherited fields and are read at call time, so they hold
		// whatever the send flow last set.
		return new ChatMessage( consumerName, consumer.getText(), System.currentTimeMillis(), dialogId, eventId, ChatMessage.ConsumerType.CONSUMER_FORM,
								messageState, EncodingVersion.NONE );
	}
}
