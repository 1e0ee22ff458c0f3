/*
 * Base command for sending a chat message that carries a file. addMessageToDb stores the message
 * under the current dialog or under a TEMP_DIALOG or OFFLINE_DIALOG placeholder, then stores a
 * file record and links it to that message. setUploadResult fills in the URLs and the data URI,
 * which createMessageRequest reads, so it has to run before the request is built. execute sets the
 * stored row's state from the dialog state and then calls sendMessageIfDialogOpen;
 * publishMessageRequest routes through the custom sender when one is set. rowId ties these steps
 * together and stays -1 until a row is inserted. Subclasses only choose the consumer type.
 */
package app.chat.send;

import logging.Logger;

import ams.dialogs.ChatMessage;
import ams.dialogs.Conversation;
import ams.dialogs.ConversationData;
import ams.dialogs.Dialog;
import ams.dialogs.FileRecord;

import common.ConsumerInfo;
import encoding.EncodingVersion;
import app.util.IdGenerator;
import app.util.TimeProvider;

import requests.SendMessageRequest;
import outgoing.FileChatMessage;
import requests.NewConversationRequest;

import app.requests.SendRequest;
import app.requests.Sender;

import errors.ErrorCode;

import content.ContentType;

import model.ConversationState;
import model.DialogState;

import messaging.core.AppContainer;
import messaging.core.MessagingController;

import events.EventBus;

import session.ConversationSession;

import tasks.AsyncTask;

public abstract class SendFileCommand extends SendMessageCommand
{

	/**
	 * MIME type set on the stored message and used in the default data URI.
	 */
	private final String contentType;
	/**
	 * thumbnailPath, localFilePath and fileName go into the FileRecord that is stored alongside
	 * the message.
	 */
	private final String thumbnailPath;
	private final String localFilePath;

	private final String          fileName;
	/**
	 * First file-info value of the outgoing request. The constructor sets it to the contact key;
	 * it is protected so subclasses can change it.
	 */
	protected     String          fileConversationId;
	private       String          thumbnailUrl;
	private       String          fileUrl;
	/**
	 * Built by setUploadResult and null until then; subclasses may overwrite it.
	 */
	protected     String          dataUri;
	protected     SendFileCallback callback;
	/**
	 * Row ID of the stored file message. It stays -1 until onMessageAdded records a real insert,
	 * and failMessage skips the state change while it is still -1.
	 */
	protected long rowId = -1L;

	private Sender sender;

	/**
	 * When true, publishMessageRequest sends through sender instead of the superclass path.
	 */
	private boolean useCustomSender;


	/**
	 * Listener registered with setListener. onAdded comes from onMessageAdded and onUpdated from
	 * onMessageUpdated.
	 */
	public interface SendFileCallback
	{

		/**
		 * Called by the command when the message with the file was inserted to database.
		 *
		 * @param messageRowId RowID of the file message which was added to database
		 * @param fileRowId RowID of the stored file data
		 * @param offline whether the message was stored in the offline state
		 */
		void onAdded( long messageRowId, long fileRowId, boolean offline );

		/**
		 * Called by the command when all needed updates to the database, related to the file message were done.
		 */
		void onUpdated();
	}


	public SendFileCommand( MessagingController messagingController, String conversationId, String contactKey, String contentType,
			String thumbnailPath, String localFilePath, String fileName, ConsumerInfo consumer )
	{
		super( messagingController, conversationId, contactKey, consumer );
		this.contentType = contentType;
		this.thumbnailPath = thumbnailPath;
		this.localFilePath = localFilePath;
		this.consumer = consumer;
		// This is the value passed to setFileInfo on the outgoing request.
		this.fileConversationId = contactKey;
		this.fileName = fileName;
	}

	/**
	 * Result handler for the init task started in addMessageToDb. A null dialog means the message
	 * is stored under OFFLINE_DIALOG. If the dialog's last server sequence is -1, metadata is
	 * formed and the sequence is raised to 0 before storing. In every case the message is stored
	 * in the OFFLINE state.
	 */
	private void onDialogLoaded( Dialog dialog )
	{
		String dialogId;
		if( dialog == null )
		{
			dialogId = "OFFLINE_DIALOG";
		}
		else
		{
			dialogId = dialog.getDialogId();
			if( dialog.getLastServerSequence() == -1 )
			{
				Logger.AppLog.debug( "SendFileCommand", "Adding metadata for offline message." );
				formMetadata( contactKey );
				dialog.updateLastServerSequence( dialog.getLastServerSequence() + 1 );
			}
		}

		addMessageToDBAndSend( dialogId, consumer, ChatMessage.MessageState.OFFLINE, null );

	}

	/**
	 * Once the store reports success, the new message is handed to trackPendingMessage.
	 */
	private void onMessageCreated( ChatMessage tempMessage )
	{
		trackPendingMessage( tempMessage );
	}

	/**
	 * Handles the row ID returned by storing the chat message. The optional callback receives
	 * every result, including -1, which means the row was updated rather than inserted and no file
	 * record is needed. Otherwise the file record is inserted and linked to the message row. The
	 * listener's onAdded then gets both row IDs and whether the message state was OFFLINE.
	 */
	private void onMessageAdded( AsyncTask.ResultCallback<Long> callback, ChatMessage.MessageState tempMsgState, Long messageRowId )
	{
		if( callback != null )
		{
			callback.onResult( messageRowId );
		}

		if( messageRowId == -1L )
		{
			Logger.AppLog.debug( "SendFileCommand", "onResult: message was updated on DB (and not inserted). No need to add the file to DB" );
			return;
		}

		Logger.AppLog.debug( "SendFileCommand", "addMessageToDBAndSend,  MessagingChatMessage was added. row id: " + messageRowId + ". Adding fileMessage to db." );

		FileRecord fileMessage = new FileRecord( thumbnailPath, fileName, localFilePath, null, messageRowId );
		// get() waits for the insert so that the file row ID exists before it is linked below.
		long fileRowId = (long)AppContainer.getInstance().getMessagingController().fileStore.insertFileAsync( messageRowId, fileMessage ).get();
		// rowId is set only here, after a real insert, so later state and dialog updates target
		// this row.
		rowId = messageRowId;
		Logger.AppLog.debug( "SendFileCommand", "addMessageToDBAndSend, fileMessage was added to db. Thumbnail path: " + thumbnailPath + ", local file path: " + localFilePath );

		session.conversationManager.linkFileMessage( messageRowId, fileRowId ).get();

		if( this.callback != null )
		{
			this.callback.onAdded( rowId, fileRowId, tempMsgState.equals( ChatMessage.MessageState.OFFLINE ) );
		}
	}

	/**
	 * Used by execute when there is no dialog: once the QUEUED row is saved, a new conversation is
	 * requested.
	 */
	private void onTempDialogSaved( Long aLong )
	{
		publishConversationRequest( registerConversationRequest() );
	}

	private void onMessageUpdated( Integer updatedRows )
	{
		Logger.AppLog.info( "SendFileCommand", "Finished updating file message ( dialog ID and new time ) " );
		if( callback != null )
		{
			callback.onUpdated();
		}
	}

	private void setMessageError()
	{
		Logger.AppLog.info( "SendFileCommand", "Changing message state to Error." );

		session.conversationManager.updateMessageState( rowId, ChatMessage.MessageState.ERROR );
	}

	private void setMessagePending()
	{
		Logger.AppLog.info( "SendFileCommand", "Changing message state to pending.. waiting to be send..." );

		session.conversationManager.updateMessageState( rowId, ChatMessage.MessageState.PENDING );
	}

	/**
	 * The request is built before the conversation, looked up by this command's conversationId and
	 * given the new ID, and the temp dialog are marked PENDING. The request is then posted on the
	 * event bus.
	 */
	private void requestNewConversation( String newConversationId, String tempDialogId, long requestId )
	{
		Logger.AppLog.info( "SendFileCommand", "Sending request to create new conversation. conversation id = " + newConversationId );
		NewConversationRequest request = createConversationRequest( newConversationId, tempDialogId, requestId );
		session.consumerConversations.setConversationState( conversationId, newConversationId, ConversationState.PENDING );
		session.dialogManager.setDialogState( tempDialogId, DialogState.PENDING );

		EventBus.getInstance().post( request );
	}

	/**
	 * Returns the ID of the current dialog, or a temporary dialog ID when there is no open dialog.
	 * For a closed dialog a new conversation request is published.
	 */

	private String resolveDialogId()
	{
		String dialogId;
		Dialog dialog = session.dialogManager.getDefault();

		// Also refreshes consumerName as a side effect, so callers have it set before they build a
		// message.
		consumerName = session.messageStore.getConsumerId( contactKey );

		// With no active dialog, the TEMP_DIALOG placeholder is used, under a queued temp
		// conversation and dialog that execute asks for once the file is uploaded. No conversation
		// request is published here.
		if( dialog == null )
		{
			Logger.AppLog.info( "SendFileCommand", "updateMessageWithCurrentDialog: creating new temp dialog and conversation, there is no open one." );
			dialogId = "TEMP_DIALOG";
			// The current time serves as the request ID that ties together the queued conversation
			// and the temp dialog created with it.
			long requestId = TimeProvider.INSTANCE.now();
			session.consumerConversations.createQueuedConversation( conversationId, contactKey, requestId );
			session.dialogManager.createQueuedTempDialog( conversationId, contactKey, requestId );
		}
		else
		{
			// A closed dialog gets a conversation request right away; every other state, including
			// QUEUED, keeps the dialog's real ID.
			switch( dialog.getState() )
			{
				case CLOSE:
					Logger.AppLog.info( "SendFileCommand", "updateMessageWithCurrentDialog: creating new temp dialog and conversation, they are closed." );
					dialogId = "TEMP_DIALOG";
					publishConversationRequest( registerConversationRequest() );
					break;
				default:
					dialogId = dialog.getDialogId();
					Logger.AppLog.info( "SendFileCommand", "updateMessageWithCurrentDialog: getting current dialog ID: " + dialogId + ", state: " + dialog.getState() );
			}
		}
		return dialogId;
	}

	/***
	 * Adds the file message to the database, loading the dialog first when the offline flow applies.
	 */
	public void addMessageToDb()
	{

		try
		{
			Logger.AppLog.debug( "SendFileCommand", "addMessageToDB" );
			String dialogId = resolveDialogId();
			Logger.AppLog.debug( "SendFileCommand", "addMessageToDB File! - dialogId = " + dialogId );

			ConversationSession connectionManager = session.getServiceHelper();

			// The init-task path runs only when connected, sending is allowed and the connection
			// is not yet initialized. On that path the dialog ID resolved above is not used, and
			// onDialogLoaded picks its own.
			if( connectionManager.isConnected() && isSendAllowed() && !connectionManager.isInitialized() )
			{
				AsyncTask<Dialog> task = session.getServiceHelper().getInitTask();

				task.onResult( this::onDialogLoaded );
				task.execute();
			}
			else
			{
				// Otherwise the message is stored QUEUED under the resolved dialog ID, with no
				// added-callback.
				addMessageToDBAndSend( dialogId, consumer, ChatMessage.MessageState.QUEUED, null );
			}

		}
		catch ( Exception e )
		{
			// Exceptions are logged and not rethrown, so callers get no failure signal.
			Logger.AppLog.error( "SendFileCommand", ErrorCode.ERR_000000AA, "Exception while adding message to database or sending it.", e );
		}
	}

	/**
	 * Marks the file message as failed and closes a queued conversation and dialog.
	 */
	public void failMessage()
	{
		Logger.AppLog.warn( "SendFileCommand", "failMessage: upload file failed" );

		//1. Update the state of the file message to error
		if( rowId != -1L )
		{
			Logger.AppLog.debug( "SendFileCommand", "failMessage: setting message (rowId: " + rowId + ") to error" );
			session.conversationManager.updateMessageState( rowId, ChatMessage.MessageState.ERROR );
		}

		//2. Close the queued conversation and/or dialog
		Conversation existingConversation = session.consumerConversations.getConversationByTarget( conversationId );
		// Only a QUEUED conversation is closed; an open or pending one is left as it is.
		if(  existingConversation != null && existingConversation.getState() == ConversationState.QUEUED )
		{
			Logger.AppLog.debug( "SendFileCommand", "failMessage: conversation " + existingConversation.getConversationId() + " is queued. Close it" );

			ConversationData data = new ConversationData();
			// Closing is described by a ConversationData with the TEMP_CONVERSATION ID, the
			// contact key as name and the conversation ID as display name. The dialog below is
			// closed with the same data.
			data.conversationId = "TEMP_CONVERSATION";
			data.name = contactKey;
			data.displayName = conversationId;

			session.consumerConversations.deferUpdateConversation( data, false ).execute();
		}


		Dialog existingDialog = session.dialogManager.getDefault();
		// This check does not depend on the conversation check, so either, both or neither may be
		// closed.
		if( existingDialog != null && existingDialog.getState() == DialogState.QUEUED )
		{
			ConversationData data = new ConversationData();
			data.conversationId = "TEMP_CONVERSATION";
			data.name = contactKey;
			data.displayName = conversationId;

			session.dialogManager.closeUpdatedDialog( data, existingDialog, false ).execute();
		}


	}

	protected abstract ChatMessage.ConsumerType getConsumerType( ConsumerInfo consumer );

	/**
	 * The listener is read only when the store or update finishes, so setting it after that point
	 * misses the callback.
	 */
	public void setListener( SendFileCallback listener )
	{
		this.callback = listener;
	}

	/**
	 * Called after the upload. For example, contentType image/png and data xyz give
	 * data:image/png;base64,xyz; the data is inserted as given.
	 */
	public void setUploadResult( String thumbUrl, String fileUrl, String data )
	{
		this.thumbnailUrl = thumbUrl;
		this.fileUrl = fileUrl;
		this.dataUri = "data:" + contentType + ";base64," + data;
	}

	public void setSender( boolean useCustomSender, Sender sender )
	{
		// sender is used only while useCustomSender is true.
		this.useCustomSender = useCustomSender;
		this.sender = sender;
	}

	/**
	 * Resolves the current dialog ID and stores it on the file message.
	 */

	public void updateDialogId()
	{
		Logger.AppLog.info( "SendFileCommand", "update Message dialog ID" );
		// Resolving may create a queued temp conversation and dialog, or publish a conversation
		// request, exactly as in resolveDialogId.
		String dialogId = resolveDialogId();

		Logger.AppLog.info( "SendFileCommand", "update Message dialog ID - updating file message: " + rowId + " with new dialog id = " + dialogId
		);
		// Updates the row chosen by rowId, and onMessageUpdated then reports completion to the
		// listener's onUpdated.
		session.conversationManager.updateDialogId( rowId, dialogId )
		        .onResult( this::onMessageUpdated )
		        .execute();
	}

	/**
	 * Updates the file message according to the state of the current dialog and sends it.
	 * A queued dialog triggers a new conversation request.
	 */
	@Override
	public void execute()
	{
		Logger.AppLog.info( "SendFileCommand", "Sending file message. creating new conversation if there is no open one." );

		consumerName = session.messageStore.getConsumerId( contactKey );
		Dialog dialog = session.dialogManager.getDefault();

		consumerName = session.messageStore.getConsumerId( contactKey );

		// With no dialog, a new QUEUED message is stored under TEMP_DIALOG and a conversation is
		// requested once the row is saved; no existing row is updated.
		if( dialog == null )
		{
			Logger.AppLog.error( "SendFileCommand", ErrorCode.ERR_000000AF, "SHOULD NEVER HAPPEN!!" );
			AsyncTask.ResultCallback<Long> callback = this::onTempDialogSaved;
			addMessageToDBAndSend( "TEMP_DIALOG", consumer, ChatMessage.MessageState.QUEUED, callback );
		}
		else
		{
			Logger.AppLog.info( "SendFileCommand", "checking current dialog, state - " + dialog.getState() );
			// Maps the dialog state to the stored row's state. CLOSE sets it to ERROR and OPEN or
			// PENDING set it to PENDING. QUEUED also sets PENDING and asks for the queued
			// conversation to be created with the dialog's own IDs and request ID. Any other state
			// changes nothing.
			switch( dialog.getState() )
			{
				case CLOSE:
					Logger.AppLog.info( "SendFileCommand", "Dialog is closed. Fail the file message" );
					setMessageError();
					break;
				case OPEN:
				case PENDING:
					Logger.AppLog.info( "SendFileCommand", "Dialog is open/pending. Sending message" );
					setMessagePending();
					break;
				case QUEUED:
					Logger.AppLog.info( "SendFileCommand", "Dialog is queued and waiting to be created..." );
					setMessagePending();
					requestNewConversation( dialog.getConversationId(), dialog.getDialogId(), dialog.getRequestId() );
					formMetadata( contactKey );
					break;
			}
		}

		// Reached in every branch, including the CLOSE case where the message was just failed.
		sendMessageIfDialogOpen();
	}

	@Override
	protected void addMessageToDBAndSend( String dialogId, ConsumerInfo consumer, ChatMessage.MessageState tempMsgState, AsyncTask
			.ResultCallback<Long>
			messageAddedCallback )
	{

		// A fresh event ID on each call, so every stored message gets its own ID.
		eventId = IdGenerator.randomUuid();

		Logger.AppLog.debug( "SendFileCommand", "addMessageToDBAndSend, createNewChatMessage, ContentType: " + contentType );

		ChatMessage tempMessage = buildChatMessage( dialogId, consumer, tempMsgState );
		tempMessage.setContentType( contentType );

		// On success the message is tracked as pending, and the row ID goes to onMessageAdded
		// together with the caller's callback.
		session.conversationManager.storeMessage( tempMessage, true )
		        .setOnSuccess( () -> onMessageCreated( tempMessage ) )
		        .onResult( messageRowId -> onMessageAdded( messageAddedCallback, tempMsgState, messageRowId ) )
		        .execute();

		// For a masked consumer, a second message is stored: a RECEIVED system message with the
		// masked text, one millisecond after the file message, in the same dialog. Its ID is
		// eventId with -mm added, e.g. abc becomes abc-mm.
		if( this.consumer.isMasked() )
		{
			String cdrUid = eventId + "-mm";
			ChatMessage systemMessageInfo = new ChatMessage( tempMessage.getConsumerName(), consumer.getMaskedMessage(), tempMessage.getTimestamp() + 1, tempMessage.getDialogId(), cdrUid, ChatMessage.ConsumerType.SYSTEM_MASKED,
					ChatMessage.MessageState.RECEIVED,
					-3, ContentType.text_plain.getValue(), EncodingVersion.NONE );
			session.conversationManager.storeMessage( systemMessageInfo, true ).execute();
		}

	}

	@Override
	protected SendMessageRequest createMessageRequest( MessagingController messagingController, String mobileNumber, String sessionKey, String
			dialogId, String eventKey, String metadata )
	{
		FileChatMessage fileChatMessage = new FileChatMessage( messagingController, mobileNumber, sessionKey, dialogId, eventKey, metadata );
		// The file info comes from fields filled by setUploadResult; before that call they are
		// null. Afterwards the metadata field, not the metadata parameter, is set on the request.
		fileChatMessage.setFileInfo( fileConversationId, thumbnailUrl, fileUrl, dataUri );
		fileChatMessage.setMetadata( this.metadata );
		return fileChatMessage;
	}

	/**
	 * The consumer name is read from the message store by contact key on each call, rather than
	 * taken from consumerName.
	 */
	@Override
	protected ChatMessage buildChatMessage( String dialogId, ConsumerInfo consumer, ChatMessage.MessageState messageState )
	{
		// The timestamp comes from the system clock.
		return new ChatMessage( session.messageStore.getConsumerId( contactKey ), consumer.getText(), System.currentTimeMillis(), dialogId, eventId, getConsumerType( consumer ), messageState,
		 EncodingVersion.NONE );
	}

	@Override
	protected void publishMessageRequest( String eventKey, SendMessageRequest messageRequest )
	{
		if( useCustomSender )
		{
			new SendRequest( sender, messageRequest ).execute();
		}
		else
		{
			super.publishMessageRequest( eventKey, messageRequest );
		}
	}
}
