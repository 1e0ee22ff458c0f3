/*
 * Stores a consumer's text message and, depending on session and dialog state, sends it at once,
 * queues it on a pending dialog, keeps it offline, or starts a new conversation first. execute
 * picks the path. An uninitialized online session waits for its init task's dialog. A live
 * conversation without a dialog is closed and replaced. A live conversation with a dialog stores
 * and sends, or stores offline. Anything else starts a new conversation. Each store sets a fresh
 * event id that later send and tracking steps read, and a masked consumer gets an extra system
 * message.
 */
package app.chat.send;

import ams.dialogs.ChatMessage;
import ams.dialogs.Conversation;
import ams.dialogs.Dialog;

import common.ConsumerInfo;
import encoding.EncodingVersion;
import app.util.IdGenerator;

import requests.NewConversationRequest;
import requests.SendMessageRequest;

import session.ConversationSession;

import storage.ConversationStore;

import utils.UrlChecker;

import logging.Logger;

import content.ContentType;
import content.MetadataList;

import model.ConversationState;
import model.DialogState;

import core.ChatCallback;

import messaging.core.MessagingController;

import errors.ErrorCode;

import events.EventBus;

import tracking.EventMessage;

import tasks.AsyncTask;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command for sending plain text message.
 */
public class SendMessageCommand extends BaseCommand {

    private static final String TAG = "SendMessageCommand";
    /**
     * Placeholder dialog and conversation ids for messages stored before a real dialog exists; see
     * startNewConversation and onOfflineDialogReady.
     */
    private static final String OFFLINE_DIALOG = "OFFLINE_DIALOG";
    private static final String TEMP_DIALOG = "TEMP_DIALOG";
    private static final String TEMP_CONVERSATION = "TEMP_CONVERSATION";

    protected final MessagingController session;
    protected String contactKey;
    protected String conversationId;
    /**
     * Set anew by each store call and read afterwards by sendMessageIfDialogOpen and
     * publishMessageRequest, so those must run after the store that set it.
     */
    protected String eventId;
    protected ConsumerInfo consumer;
    /**
     * Filled from the message store at the start of execute and used as the sender name in
     * buildChatMessage.
     */
    protected String consumerName;
    /**
     * Optional; formMetadata may create it, or append the welcome form to it, before the message
     * is stored.
     */
    protected MetadataList metadata;

    public SendMessageCommand(MessagingController session, String conversationId, String contactKey, ConsumerInfo consumer) {
        this.session = session;
        this.contactKey = contactKey;
        this.conversationId = conversationId;
        this.consumer = consumer;
    }

    public SendMessageCommand(MessagingController session, String conversationId, String contactKey, ConsumerInfo consumer,
                              MetadataList metadata) {
        this(session, conversationId, contactKey, consumer);
        this.metadata = metadata;
    }

    @Override
    public void execute() {
        Logger.appLog.debug(TAG, "execute");
        Dialog dialog = session.dialogManager.getDefault();
        // Looked up by the command's conversationId; null means no conversation, which falls to
        // the new-conversation branch.
        Conversation conversation = session.consumerConversations.getConversationByTarget(conversationId);
        consumerName = session.messageStore.getConsumerId(contactKey);
        ConversationSession sess = session.getServiceHelper();
        ConversationStore temp = session.conversationManager.getConversationStore();
        // Online session not initialized yet: store the message once its dialog is ready
        if (sess.isConnected() && isSendAllowed() && !sess.isInitialized()) {
            AsyncTask<Dialog> task = sess.getInitTask();
            // The dialog from the init task decides the stored message's dialog id; see
            // onOfflineDialogReady.
            task.onResult(dialog1 -> onOfflineDialogReady(dialog1));
            task.execute();
        }
        // If we have an active conversation, add the message and send if dialog is open
        else if (conversation != null && conversation.getState() !=
            ConversationState.CLOSE && conversation.getState() != ConversationState.LOCKED) {
            //The consumer is trying to send a message but no dialog is active
            if (dialog == null) {
                Logger.appLog.warn(TAG, "'Zombie Conversation' state occurred (One conversation is open without open dialogs)"
                    + " while the consumer is trying to send a message! Closing this conversation and open a new one....");
                // The close runs first, and both of its callbacks continue, so a new conversation
                // is started whether or not the close succeeds.
                CloseConversationCommand closeConv = new CloseConversationCommand(session.consumerConversations,
                    conversationId, session.brandManager.getAccountId(contactKey));
                closeConv.setCallback(new ChatCallback<String, Throwable>() {
                    @Override
                    public void onError(Throwable e) {
                        Logger.appLog.error(TAG, ErrorCode.ERR_000000A7, "Failed to resolve conversation before creating a new one, continuing with creating anyway", e);
                        continueAfterResolve(SendMessageCommand.this);
                    }

                    @Override
                    public void onSuccess(String s) {
                        continueAfterResolve(SendMessageCommand.this);
                    }
                });
                closeConv.execute();
            } else {
                Logger.appLog.debug(TAG, "Send message - activeDialog = " + dialog.getDialogId() +
                    ", " + dialog.getState());
                // OPEN, QUEUED and PENDING store the message; CLOSE starts a new conversation; any
                // other state stores nothing and sends nothing.
                switch (dialog.getState()) {
                    case OPEN:
                    case QUEUED:
                    case PENDING:
                        // Online with a stored contact session: only write the message to the DB
                        if (sess.isConnected() && temp.hasContactSession(contactKey)) {
                            // Stored only, under the placeholder dialog id; addMessageToDB never
                            // sends.
                            addMessageToDB(OFFLINE_DIALOG, consumer, ChatMessage.MessageState.OFFLINE);
                        } else {
                            // Stored as PENDING under the real dialog id; once stored, it is sent
                            // or queued by sendMessageIfDialogOpen.
                            addMessageToDBAndSend(dialog.getDialogId(), consumer, ChatMessage.MessageState.PENDING, null);
                        }
                        break;
                    case CLOSE:
                        startNewConversation();
                        break;
                    default:
                        break;
                }
            }
        } else {
            // no usable conversation, therefore we need to start a new one
            if (sess.isConnected() && temp.hasContactSession(contactKey)) {
                addMessageToDB(OFFLINE_DIALOG, consumer, ChatMessage.MessageState.OFFLINE);
            } else {
                // Welcome form metadata is attached here and in onOfflineDialogReady, always
                // before the message is built, so the stored message carries it.
                formMetadata(contactKey);
                startNewConversation();
            }
        }
    }

    /**
     * Hook that subclasses can override; returning false skips the first branch of execute and
     * falls through to the conversation checks.
     */
    protected boolean isSendAllowed(){
        return true;
    }

    private void onOfflineDialogReady(Dialog dialog) {
        String dialogId;
        // With no dialog from the init task, the message is kept under the OFFLINE_DIALOG
        // placeholder id.
        if (dialog == null) {
            dialogId = OFFLINE_DIALOG;
        } else {
            dialogId = dialog.getDialogId();
            // Only while the sequence is -1 does the message get welcome metadata; moving it to 0
            // means later messages on the same dialog skip this.
            if (dialog.getLastServerSequence() == -1) {
                Logger.appLog.debug(TAG, "Adding metadata for offline message.");
                formMetadata(contactKey);
                dialog.updateLastServerSequence(dialog.getLastServerSequence() + 1);
            }
        }
        addMessageToDB(dialogId, consumer, ChatMessage.MessageState.OFFLINE);
    }

    /**
     * Adds a message to the database. Unless the message is offline, it is then sent if the dialog is open, or queued
     * while the dialog is pending or queued.
     */
    protected void addMessageToDBAndSend(String dialogId, ConsumerInfo consumer, ChatMessage.MessageState messageState,
                              AsyncTask.ResultCallback<Long> resultCallback) {
        // A new UUID per stored message; it replaces the field, so the mask message and the later
        // send use this id.
        eventId = IdGenerator.randomUuid();
        Logger.appLog.info(TAG, "addMessageToDBAndSend: mEventId = " + eventId + " dialog ID = " + dialogId);
        ChatMessage chatMessage = buildChatMessage(dialogId, consumer, messageState);
        // Metadata items are stored as the JSON array's string form.
        if(metadata!=null && metadata.getItems()!=null) {
            chatMessage.setMetadata(metadata.getItems().toString());
        }
        // setOnSuccess tracks the pending event id; onResult passes the row id on and then sends
        // or queues the message.
        session.conversationManager.storeMessage(chatMessage, true)
            .setOnSuccess(() -> onMessageStored(chatMessage)).onResult(result -> onMessageSent(chatMessage, resultCallback, result))
            .execute();

//      Add system message if the consumer is masked. We will use the following format for the system message event id : consumer_event_id-mm
        if (this.consumer.isMasked()) {
            String metaMessageId = eventId + "-mm";
            // Its timestamp is one millisecond after the consumer message, so it sorts right after
            // it; it is stored as RECEIVED and is never sent.
            ChatMessage maskmessage = new ChatMessage(chatMessage.getConsumerName(), consumer.getMaskedMessage(), (chatMessage.getTimestamp() + 1), chatMessage.getDialogId(),
                metaMessageId, ChatMessage.ConsumerType.SYSTEM_MASKED, ChatMessage.MessageState.RECEIVED, -3, ContentType.text_plain.getValue(),
                EncodingVersion.NONE);
            session.conversationManager.storeMessage(maskmessage, true).execute();
        }
    }

    private void onMessageStored(ChatMessage chatMessage) {
        trackPendingMessage(chatMessage);
    }

    private void onMessageSent(ChatMessage chatMessage, AsyncTask.ResultCallback<Long> resultCallback, Long id) {
        Logger.appLog.info(TAG, "Send message, time: " + chatMessage.getTimestamp());
        // The caller's callback runs first. For a new conversation, this registers the temporary
        // conversation and dialog and publishes the request before the send step looks up the
        // active dialog.
        if (resultCallback != null) {
            resultCallback.onResult(id);
        }
        // OFFLINE messages are stored only; every other state goes on to be sent or queued.
        if (chatMessage.getMessageState() != ChatMessage.MessageState.OFFLINE) {
            sendMessageIfDialogOpen();
        }
        getResult();
    }

    /**
     * Adds a message to the database without sending it.
     */
    protected void addMessageToDB(String dialogId, ConsumerInfo consumer, ChatMessage.MessageState messageState) {
        eventId = IdGenerator.randomUuid();
        Logger.appLog.info(TAG, "addMessageToDB without sending: mEventId = " + eventId + " dialog ID = " + dialogId);
        ChatMessage chatMessage = buildChatMessage(dialogId, consumer, messageState);
        if(metadata!=null && metadata.getItems()!=null) {
            chatMessage.setMetadata(metadata.getItems().toString());
        }
        // There is no tracking and no send step here, unlike addMessageToDBAndSend.
        session.conversationManager.storeMessage(chatMessage, true)
            .onResult(id -> onTempConversationSaved(id)).execute();
        //Add system message if the consumer is masked. We will use the following format for the system message event id : consumer_event_id-mm
        if (this.consumer.isMasked()) {
            String metaMessageId = eventId + "-mm";
            ChatMessage maskmessage = new ChatMessage(chatMessage.getConsumerName(), consumer.getMaskedMessage(), (chatMessage.getTimestamp() + 1),
                chatMessage.getDialogId(), metaMessageId, ChatMessage.ConsumerType.SYSTEM_MASKED, ChatMessage.MessageState.RECEIVED, -3,
                ContentType.text_plain.getValue(), EncodingVersion.NONE);
            session.conversationManager.storeMessage(maskmessage, true).execute();
        }
    }

    private void onTempConversationSaved(Long id) {
        getResult();
    }

    /**
     * Stores the event id of a pending or queued message while the session is online.
     */
    protected void trackPendingMessage(ChatMessage msg) {
        ChatMessage.MessageState state = msg.getMessageState();
        ConversationSession session = this.session.getServiceHelper();
        // Only PENDING or QUEUED messages on a connected session are tracked; the set is read,
        // extended with the event id and written back.
        if (session != null && session.isConnected() && (state.equals(ChatMessage.MessageState.PENDING) || state.equals(ChatMessage.MessageState.QUEUED))) {
            ConversationStore temp = this.session.conversationManager.getConversationStore();
            // A duplicate event id leaves the set unchanged.
            Set<String> tokens = temp.getTokens(contactKey);
            tokens.add(msg.getEventId());
            temp.putTokens(contactKey, tokens);
        }
    }

    private void startNewConversation() {
        AsyncTask.ResultCallback<Long> callback = result -> createAndPublishConversation(result);
        Logger.appLog.debug(TAG, "sendOnNewConversation: " + Logger.appLog.describe(consumer));
        // The message is stored under TEMP_DIALOG first; its row id reaches
        // createAndPublishConversation through the callback, so the new-conversation request can
        // carry it.
        addMessageToDBAndSend(TEMP_DIALOG, consumer, ChatMessage.MessageState.PENDING, callback);
    }

    /**
     * Registers a temporary conversation and publishes the request that creates the real one.
     */
    private void createAndPublishConversation(Long messageId) {
        NewConversationRequest newConversationRequest = registerConversationRequest();
        // A null row id leaves the request without a saved id.
        if (messageId != null) {
            newConversationRequest.setSavedId(messageId);
        }
        publishConversationRequest(newConversationRequest);
    }

    /**
     * Creates a temporary conversation with a temp ID.
     */
    private NewConversationRequest createTempConversation() {
        // Built with a null message id; createAndPublishConversation sets the saved id afterwards.
        return createConversationRequest(TEMP_CONVERSATION, TEMP_DIALOG, null);
    }

    /**
     * Sends the message if the active dialog is open, or queues it while the dialog is pending or queued.
     */
    protected void sendMessageIfDialogOpen() {
        Dialog dialog = session.dialogManager.getDefault();
        if (dialog != null) {
            Logger.appLog.debug(TAG, "sendMessageIfDialogIsOpen: " + dialog.getState());
            // OPEN publishes now; PENDING and QUEUED put the request on the dialog's history
            // queue; other states and a missing dialog are logged as errors.
            if (dialog.getState() == DialogState.OPEN) {
                SendMessageRequest chatMessage =
                        createMessageRequest(session, eventId, conversationId, contactKey, dialog.getDialogId(),
                            dialog.getConversationId());
                publishMessageRequest(dialog.getDialogId(), chatMessage);
            } else if (dialog.getState() == DialogState.PENDING || dialog.getState() == DialogState.QUEUED) {
                //The dialog is not open yet, so the message waits in its queue.
                SendMessageRequest chatMessage =
                        createMessageRequest(session, eventId, conversationId, contactKey, dialog.getDialogId(),
                            dialog.getConversationId());
                dialog.getHistory().enqueue(chatMessage);
            } else {
                Logger.appLog.error(TAG, ErrorCode.ERR_000000A8, "sendMessageIfDialogIsOpen: unhandled dialog state:" + dialog.getState());
            }
        } else {
            Logger.appLog.error(TAG, ErrorCode.ERR_000000A9, "sendMessageIfDialogIsOpen: Failed to find an active dialog!");
        }
    }

    protected SendMessageRequest createMessageRequest(MessagingController session, String messageEventId, String conversationId, String contactKey,
                                                  String dialogId, String dialogConversationId) {
        SendMessageRequest chatMessage =
            new SendMessageRequest(session, messageEventId, conversationId, contactKey, dialogId, dialogConversationId);
        // The sender id is the consumer id looked up by contact key, the same lookup execute uses
        // for consumerName.
        chatMessage.setSenderId(session.messageStore.getConsumerId(contactKey));
        // The request carries the whole metadata list, which may be null.
        chatMessage.setMetadata(metadata);
        return chatMessage;
    }

    protected ChatMessage buildChatMessage(String dialogId, ConsumerInfo consumer, ChatMessage.MessageState messageState) {
        // Two flags give four types: masked with URL text is CONSUMER_URL_MASKED, masked without
        // is CONSUMER_MASKED, unmasked with URL is CONSUMER_URL, and otherwise CONSUMER.
        ChatMessage.ConsumerType consumerType = consumer.isMasked() ?
            (UrlChecker.isUrl(consumer.getDisplayText()) ? ChatMessage.ConsumerType.CONSUMER_URL_MASKED :
                ChatMessage.ConsumerType.CONSUMER_MASKED) :
            (UrlChecker.isUrl(consumer.getDisplayText()) ? ChatMessage.ConsumerType.CONSUMER_URL : ChatMessage.ConsumerType.CONSUMER);
        // The timestamp is taken now and the event id comes from the field, so eventId must be set
        // before this is called.
        return new ChatMessage(consumerName, consumer.getDisplayText(), System.currentTimeMillis(), dialogId, eventId, consumerType,
            messageState, EncodingVersion.NONE);

    }

    protected NewConversationRequest createConversationRequest(String oldId, String newId, Long messageId) {
        NewConversationRequest newConversationRequest =
            new NewConversationRequest(session, conversationId, contactKey, oldId, newId);
        if (messageId != null) {
            newConversationRequest.setSavedId(messageId);
        }
        // The request id is saved on the conversation store, and registerConversationRequest uses
        // the same id for the pending conversation and the temp dialog.
        session.consumerConversations.setSavedLongId(newConversationRequest.getRequestId());
        return newConversationRequest;
    }

    protected NewConversationRequest registerConversationRequest() {
        NewConversationRequest newConversationRequest = createTempConversation();
        // Both temporary records use the request id as their link to this request.
        session.consumerConversations.createPendingConversation(conversationId, contactKey,
            newConversationRequest.getRequestId());
        session.dialogManager.createTempDialogTask(conversationId, contactKey, newConversationRequest.getRequestId());
        return newConversationRequest;
    }

    /**
     * Used by the close callbacks in execute; it starts the new conversation on the given command.
     */
    static void continueAfterResolve(SendMessageCommand sendMessageCommand) {
        sendMessageCommand.startNewConversation();
    }

    protected void formMetadata(String contactKey) {
        try {
            String formSpecs = session.getWelcomeMessageMetadata(contactKey);
            // Null or empty stored specs mean nothing is added.
            if (formSpecs != null && !formSpecs.isEmpty()) {
                Logger.appLog.debug(TAG, "formMetadataOnNewConversation");
                JSONObject obj = new JSONObject(formSpecs);
                // With no list, a new one holds just the form object; otherwise the object is
                // appended to the existing items.
                if (metadata == null || metadata.getItems() == null) {
                    metadata = new MetadataList(new JSONArray().put(obj));
                } else {
                    metadata.getItems().put(obj);
                }
//                Clear the stored welcome message metadata
                session.saveWelcomeMessageMetadata(null, contactKey);
            }
        } catch (JSONException e) {
            // Invalid JSON is logged; metadata and the stored specs are then left as they were.
            Logger.appLog.error(TAG, ErrorCode.ERR_0000016B, "Failed to form metadata of welcome message", e);
        }
    }

    public String getEventId() {
        return eventId;
    }

    public void publishConversationRequest(NewConversationRequest request) {
        EventBus.getDefault().post(request);
    }

    protected void publishMessageRequest(String dialogId, SendMessageRequest request) {
        EventBus.getDefault().post(request);
        // After posting, a publish event is sent with the request's message id narrowed to int and
        // the command's current event id.
        session.conversationManager.
                eventSender.publish(EventMessage.EventAction.PUBLISH, (int) (request.getMessageId()), contactKey, dialogId, eventId);
    }

}
