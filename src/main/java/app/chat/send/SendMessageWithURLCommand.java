/*
 * Sends a message that carries link preview data. It reuses the parent's execute but overrides
 * storing, building and sending. The consumer's display text is wrapped, with the title,
 * description, image URL, original URL and site name, into a JSON object that replaces the
 * consumer's content. The stored message always gets a URL consumer type, and a pending dialog
 * queues a request without dialog ids.
 */
package app.chat.send;

import ams.dialogs.ChatMessage;
import ams.dialogs.Dialog;

import common.ConsumerInfo;
import encoding.EncodingVersion;
import app.util.IdGenerator;

import content.ContentType;

import model.DialogState;

import errors.ErrorCode;

import logging.Logger;

import tasks.AsyncTask;

import messaging.core.MessagingController;

import requests.SendMessageRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclass of the plain text command; only the members overridden here change its behavior.
 */
public class SendMessageWithURLCommand extends SendMessageCommand {

    private static final String TAG = "SendMessageWithURLCommand";

    /**
     * A null preview field is left out of the JSON, since JSONObject.put with a null value removes
     * the key.
     */
    private String imageUrl;
    private String originalUrl;
    private String title;
    private String description;
    private String siteName;

    public SendMessageWithURLCommand(MessagingController session, String conversationId, String contactKey, ConsumerInfo consumer, String originalUrl,
                                     String title, String description, String imageUrl, String siteName) {
        super(session, conversationId, contactKey, consumer);
        this.contactKey = contactKey;
        this.conversationId = conversationId;
        this.consumer = consumer;
        this.description = description;
        this.title = title;
        this.originalUrl = originalUrl;
        this.imageUrl = imageUrl;
        this.siteName = siteName;
    }

    /**
     * Wraps the fields under one key, e.g. {"message_with_url": {"title": ..., "original_message":
     * message, ...}}; a JSONException is logged and gives null.
     */
    private JSONObject generateJson(String message) {
        try {
            JSONObject metadata = new JSONObject();
            JSONObject messageWithURL = new JSONObject();

            messageWithURL.put("title", title);
            messageWithURL.put("description", description);
            messageWithURL.put("image_url", imageUrl);
            messageWithURL.put("original_message", message);
            messageWithURL.put("original_url_to_parse", originalUrl);
            messageWithURL.put("site_name_url_to_parse", siteName);
            metadata.put("message_with_url", messageWithURL);
            return metadata;

        } catch (JSONException e) {
            Logger.appLog.error(TAG, ErrorCode.ERR_000000D4, "generateJSON exception", e);
        }

        return null;
    }

    @Override
    protected void addMessageToDBAndSend(String dialogId, ConsumerInfo consumer, ChatMessage.MessageState messageState, AsyncTask.ResultCallback<Long> resultCallback) {
        // The consumer's content is replaced by the JSON text built from its display text before
        // the message is built.
        consumer.setContent(generateJson(consumer.getDisplayText()).toString());
        // A fresh event id per call, read later by the send step, as in the parent.
        this.eventId = IdGenerator.randomUuid();
        Logger.appLog.info(TAG, "addMessageWithURLToDBAndSend: mEventId = " + eventId + " dialog id = " + consumer);
        ChatMessage chatMessage = buildChatMessage(dialogId, consumer, messageState);
        Logger.appLog.info(TAG, "addMessageWithURLToDBAndSend: chatMessage.MessageType = " + chatMessage.getMessageType() + " " +
            "MessageState() = " + chatMessage.getMessageState());
        // Unlike the parent, metadata is not copied onto the stored message; the request still
        // gets it through createMessageRequest.
        session.conversationManager.storeMessage(chatMessage, true)
            .setOnSuccess(() -> onUrlMessageStored(chatMessage))
            .onResult(result -> onUrlMessageSent(chatMessage, resultCallback, result)).execute();
        // Add system message if the consumer is masked. We will use the following format for the
        // system message event id : consumer_event_id-mm
        if (this.consumer.isMasked()) {
            // The same -mm system message as in the parent, timed one millisecond after the URL
            // message.
            String metaMessageId = eventId + "-mm";
            ChatMessage maskmessage =
                new ChatMessage(chatMessage.getConsumerName(), consumer.getMaskedMessage(), (chatMessage.getTimestamp() + 1),
                    chatMessage.getDialogId(), metaMessageId, ChatMessage.ConsumerType.SYSTEM_MASKED, ChatMessage.MessageState.RECEIVED, -3,
                    ContentType.text_plain.getValue(), EncodingVersion.NONE);
            session.conversationManager.storeMessage(maskmessage, true).execute();
        }
    }

    private void onUrlMessageStored(ChatMessage chatMessage) {
        trackPendingMessage(chatMessage);
    }

    private void onUrlMessageSent(ChatMessage chatMessage, AsyncTask.ResultCallback<Long> resultCallback, Long id) {
        Logger.appLog.info(TAG, "Send message, time: " + chatMessage.getTimestamp());
        if (resultCallback != null) {
            resultCallback.onResult(id);
        }
        // Mirrors the parent: the caller's callback runs first, then the send step unless the
        // message is OFFLINE.
        if (chatMessage.getMessageState() != ChatMessage.MessageState.OFFLINE) {
            sendMessageIfDialogOpen();
        }
        getResult();
    }

    /**
     * Sends the message if the active dialog is open, or queues it while the dialog is pending.
     */
    @Override
    protected void sendMessageIfDialogOpen() {
        Dialog dialog = session.dialogManager.getDefault();
        if (dialog != null) {
            Logger.appLog.debug(TAG, "sendMessageIfDialogIsOpen: " + dialog.getState());
            // Only OPEN and PENDING act here; QUEUED, other states and a missing dialog do nothing
            // and log nothing, unlike the parent.
            if (dialog.getState() == DialogState.OPEN) {
                SendMessageRequest chatMessage =
                    createMessageRequest(session, eventId, conversationId, contactKey, dialog.getDialogId(), dialog.getConversationId());
                publishMessageRequest(dialog.getDialogId(), chatMessage);
            } else if (dialog.getState() == DialogState.PENDING) {
                // The dialog is not open yet, so the message waits in its queue.
                SendMessageRequest cm = createMessageRequest(session, eventId, conversationId, contactKey, null, null);
                // The queued request has null dialog and dialog-conversation ids, unlike the OPEN
                // branch.
                dialog.getHistory().enqueue(cm);
            }
        }
    }

    @Override
    protected ChatMessage buildChatMessage(String dialogId, ConsumerInfo consumer, ChatMessage.MessageState messageState) {
        // Always a URL type, masked or not, whatever the text.
        ChatMessage.ConsumerType consumerType =
            consumer.isMasked() ? ChatMessage.ConsumerType.CONSUMER_URL_MASKED : ChatMessage.ConsumerType.CONSUMER_URL;
        // Uses getText rather than getDisplayText as the message body.
        return new ChatMessage(consumerName, consumer.getText(), System.currentTimeMillis(), dialogId, this.eventId, consumerType, messageState,
            EncodingVersion.NONE);
    }
}
