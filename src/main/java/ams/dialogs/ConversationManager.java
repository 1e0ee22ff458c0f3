package ams.dialogs;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import content.ContentType;
import core.AppContext;
import crypto.EncryptionUtil;
import database.BaseRepository;
import encoding.EncodingVersion;
import files.DocumentType;
import logging.Logger;
import messages.MessageRecord;
import messaging.core.MessagingController;
import model.ConversationState;
import model.DeliveryStatus;
import model.DialogState;
import model.EventType;
import model.MessageParams;
import storage.ConversationStore;
import tasks.AsyncTask;
import tasks.TaskRunner;
import tracking.EventMessage;
import utils.BroadcastSender;
import model.WelcomeMessage;

/**
 * The messages of the consumer's dialogs: stored in the messages table (text and metadata
 * encrypted), with the welcome message, form invitations and the load state of the conversation
 * screen.
 */
public class ConversationManager extends BaseRepository {

    private static final String TAG = "ConversationManager";
    private static final String WELCOME_DIALOG_ID = "KEY_WELCOME_DIALOG_ID";
    private static final String WELCOME_CONVERSATION_ID = "WELCOME_CONVERSATION_ID";
    private static final String BROADCAST_NEW_MESSAGE = "BROADCAST_UPDATE_NEW_DIALOG_MSG";
    private static final String BROADCAST_MESSAGE_UPDATED = "BROADCAST_UPDATE_MESSAGE";
    private static final String BROADCAST_PARTICIPANT_ADDED = "BROADCAST_PARTICIPANT_ADDED";
    private static final String BROADCAST_FILE_UPDATED = "BROADCAST_FILE_UPDATED";
    private static final String BROADCAST_AGENT_UPDATED = "BROADCAST_AGENT_UPDATED";

    /**
     * Answers of the welcome-message preparation.
     */
    public interface Callbacks {
        interface Listener {
            void onDone(boolean success);

            void onCancelled();
        }
    }

    /**
     * Whether the consumer already has conversations with a brand.
     */
    public class ConsumerAccounts {
        public boolean hasAccount(String brandId) {
            return controller.consumerConversations.isHistoryExistForConsumer(brandId);
        }
    }

    /**
     * Records what happened to a stored message on the wire.
     */
    public class EventSender {
        /**
         * A published message waits for the server: its row becomes PENDING under the dialog it
         * was sent to.
         */
        public void publish(EventMessage.EventAction action, int rowId, String brandId, String dialogId, String eventId) {
            if (action != EventMessage.EventAction.PUBLISH) {
                return;
            }
            acknowledgements.add(eventId);
            TaskRunner.execute(() -> {
                ContentValues values = new ContentValues();
                values.put("status", ChatMessage.MessageState.PENDING.ordinal());
                values.put("dialogId", dialogId);
                getDatabase().update(values, "_id = ?", new String[]{String.valueOf(rowId)});
            });
        }
    }

    protected final MessagingController controller;
    public final InvitationStore invitationStore = new InvitationStore();
    public final EventSender eventSender = new EventSender();
    private final ConversationStore conversationStore = new ConversationStore();
    private final ConsumerAccounts consumerAccounts = new ConsumerAccounts();
    /**
     * Event ids published and not yet acknowledged by the server.
     */
    private final Set<String> acknowledgements = Collections.synchronizedSet(new HashSet<>());
    private final AsyncTask<Boolean> appReadyTask = new AsyncTask<>(this::isLoaded);
    private volatile boolean loaded;

    public ConversationManager(MessagingController controller) {
        super("messages");
        this.controller = controller;
    }

    //region messages

    /**
     * Inserts the message, or updates the row holding its event id. The task yields the new row
     * id, or -1 when an existing row was updated. updateUi announces a new row.
     */
    public AsyncTask<Long> storeMessage(ChatMessage message, boolean updateUi) {
        return new AsyncTask<>(() -> {
            ContentValues values = toContentValues(message);
            if (message.getEventId() != null
                    && getDatabase().update(values, "eventId = ?", new String[]{message.getEventId()}) > 0) {
                return -1L;
            }
            long rowId = getDatabase().insert(values);
            message.setId(rowId);
            if (updateUi) {
                broadcastMessage(BROADCAST_NEW_MESSAGE, message);
            }
            return rowId;
        });
    }

    /**
     * Rewrites the row holding the message's event id; yields the number of rows changed.
     */
    public AsyncTask<Integer> updateMessage(ChatMessage message) {
        return new AsyncTask<>(() -> {
            int count = getDatabase().update(toContentValues(message), "eventId = ?", new String[]{message.getEventId()});
            broadcastMessage(BROADCAST_MESSAGE_UPDATED, message);
            return count;
        });
    }

    /**
     * The stored message with this event id, or null. Blocks on the database.
     */
    public ChatMessage findMessage(String eventId) {
        Cursor cursor = getDatabase().query(null, "eventId = ?", new String[]{eventId}, null, null, null);
        List<ChatMessage> messages = readMessages(cursor);
        return messages.isEmpty() ? null : messages.get(0);
    }

    /**
     * The messages of the brand's conversations for the conversation screen, oldest first: the
     * history (until cleared) above the latest one, and those sent before its dialog was known.
     * Blocks on the database.
     */
    public List<ChatMessage> getConversationMessages(String brandId) {
        return readMessages(getDatabase().rawQuery("SELECT * FROM messages WHERE dialogId = ?"
                + " OR dialogId IN (SELECT dialog_id FROM dialogs WHERE brand_id = ?) ORDER BY timeStamp, _id",
                "TEMP_DIALOG", brandId));
    }

    /**
     * The stored message with this row id and its sender, or null. Blocks on the database.
     */
    public MessageRow getMessageRow(long rowId) {
        Cursor cursor = getDatabase().query(null, "_id = ?", new String[]{String.valueOf(rowId)}, null, null, null);
        List<ChatMessage> messages = readMessages(cursor);
        if (messages.isEmpty()) {
            return null;
        }
        ChatMessage message = messages.get(0);
        return new MessageRow(message, controller.messageStore.loadParticipant(message.getConsumerName()).get())
                .setFileMessage(controller.fileStore.findByRelatedMessageRowId(rowId));
    }

    public AsyncTask<ChatMessage> getMessageByEventId(String eventId) {
        return new AsyncTask<>(() -> findMessage(eventId));
    }

    public void updateMessageState(long rowId, ChatMessage.MessageState state) {
        TaskRunner.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("status", state.ordinal());
            getDatabase().update(values, "_id = ?", new String[]{String.valueOf(rowId)});
        });
    }

    public void updateMessagesState(ArrayList<String> eventIds, ChatMessage.MessageState state) {
        TaskRunner.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("status", state.ordinal());
            for (String eventId : eventIds) {
                // A row whose state changed is announced, so that its screen shows the new state.
                if (getDatabase().update(values, "eventId = ?", new String[]{eventId}) > 0) {
                    broadcastMessage(BROADCAST_MESSAGE_UPDATED, findMessage(eventId));
                }
            }
        });
    }

    /**
     * Every message of the dialog not yet sent (pending, queued or offline) takes the given
     * state.
     */
    public void setConversationState(String dialogId, ChatMessage.MessageState state) {
        TaskRunner.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("status", state.ordinal());
            getDatabase().update(values, "dialogId = ? AND status IN (?, ?, ?)", new String[]{dialogId,
                    String.valueOf(ChatMessage.MessageState.PENDING.ordinal()),
                    String.valueOf(ChatMessage.MessageState.QUEUED.ordinal()),
                    String.valueOf(ChatMessage.MessageState.OFFLINE.ordinal())});
        });
    }

    /**
     * Messages of the brand still waiting to be sent (pending or queued) failed.
     */
    public void markAllPendingAsFailed(String brandId) {
        TaskRunner.execute(() -> {
            ContentValues values = new ContentValues();
            values.put("status", ChatMessage.MessageState.ERROR.ordinal());
            getDatabase().update(values, "status IN (?, ?) AND dialogId IN (SELECT dialog_id FROM dialogs WHERE brand_id = ?)",
                    new String[]{String.valueOf(ChatMessage.MessageState.PENDING.ordinal()),
                            String.valueOf(ChatMessage.MessageState.QUEUED.ordinal()), brandId});
        });
    }

    public AsyncTask<Integer> updateDialogId(long rowId, String dialogId) {
        return new AsyncTask<>(() -> {
            ContentValues values = new ContentValues();
            values.put("dialogId", dialogId);
            return getDatabase().update(values, "_id = ?", new String[]{String.valueOf(rowId)});
        });
    }

    /**
     * Moves every message of oldDialogId to newDialogId.
     */
    public AsyncTask<Integer> replaceDialogId(String newDialogId, String oldDialogId) {
        return new AsyncTask<>(() -> {
            ContentValues values = new ContentValues();
            values.put("dialogId", newDialogId);
            return getDatabase().update(values, "dialogId = ?", new String[]{oldDialogId});
        });
    }

    /**
     * Links the message row to its file row (files.relatedMessageRowID already points back).
     */
    public AsyncTask<Integer> linkFileMessage(long messageRowId, long fileRowId) {
        return new AsyncTask<>(() -> {
            ContentValues values = new ContentValues();
            values.put("fileRowId", fileRowId);
            return getDatabase().update(values, "_id = ?", new String[]{String.valueOf(messageRowId)});
        });
    }

    /**
     * The file's local copy is gone: its message row is announced as changed so it reloads.
     */
    public void onLocalUrlCleared(long fileRowId) {
        Bundle extras = new Bundle();
        extras.putLong("FILE_ROW_ID", fileRowId);
        BroadcastSender.send(BROADCAST_FILE_UPDATED, extras);
    }

    /**
     * The stored invitation takes the status and its form message the state matching the delivery
     * status; an invitation no longer stored changes nothing.
     */
    public void updateFormStatus(String invitationId, Invitation.Status status, DeliveryStatus deliveryStatus) {
        Invitation invitation = invitationStore.getInvitation(invitationId);
        if (invitation != null) {
            invitation.setStatus(status);
            updateFormMessageStatus(invitation, deliveryStatus);
        }
    }

    /**
     * The form message of the invitation takes the state matching the delivery status.
     */
    public void updateFormMessageStatus(Invitation invitation, DeliveryStatus status) {
        if (invitation == null) {
            return;
        }
        ChatMessage.MessageState state;
        switch (status) {
            case ERROR:
            case ABORTED:
                state = ChatMessage.MessageState.ERROR;
                break;
            case READ:
            case VIEWED:
                state = ChatMessage.MessageState.READ;
                break;
            default:
                state = ChatMessage.MessageState.RECEIVED;
                break;
        }
        ArrayList<String> eventIds = new ArrayList<>();
        eventIds.add(invitation.getEventId());
        updateMessagesState(eventIds, state);
    }

    /**
     * Stores the messages of a closed dialog as they are.
     */
    public AsyncTask<Void> loadMessages(ArrayList<MessageRecord> records, String dialogId) {
        return new AsyncTask<>(() -> {
            for (MessageRecord record : records) {
                saveRecord(record, dialogId, null, false);
            }
            return null;
        });
    }

    /**
     * Stores new server messages of a dialog. Messages from consumerId are the consumer's own;
     * the others are the agent's. A newly opened dialog, or shouldDisplayUI, announces them.
     */
    public AsyncTask<Void> processMessages(ArrayList<MessageRecord> records, Dialog dialog, String consumerId, String brandId,
                                           String targetId, String dialogId, String conversationId, long startTime,
                                           boolean isOpeningNewDialog, boolean shouldDisplayUI) {
        return new AsyncTask<>(() -> {
            for (MessageRecord record : records) {
                saveRecord(record, dialogId, consumerId, isOpeningNewDialog || shouldDisplayUI);
            }
            Logger.debug(TAG, "Stored " + records.size() + " messages of dialog " + dialogId + " in conversation " + conversationId);
            return null;
        });
    }

    private void saveRecord(MessageRecord record, String dialogId, String consumerId, boolean updateUi) {
        boolean own = record.role == MessageParams.ParticipantRole.CONSUMER || consumerId != null && consumerId.equals(record.originatorId);
        String fileType = record.fileUrl != null ? MimeTypeMap.getFileExtensionFromUrl(record.fileUrl).toLowerCase() : null;
        ChatMessage.ConsumerType type = own ? ChatMessage.ConsumerType.CONSUMER : ChatMessage.ConsumerType.AGENT;
        if (fileType != null) {
            DocumentType documentType = DocumentType.fromExtension(fileType);
            // A bot's (controller's) file is told apart from an agent's, as its structured content is.
            type = !own ? record.role == MessageParams.ParticipantRole.CONTROLLER ? ChatMessage.ConsumerType.BOT_DOCUMENT
                    : ChatMessage.ConsumerType.AGENT_DOCUMENT : documentType == DocumentType.IMAGE ? ChatMessage.ConsumerType.CONSUMER_IMAGE
                    : documentType == DocumentType.VOICE ? ChatMessage.ConsumerType.CONSUMER_VOICE : ChatMessage.ConsumerType.CONSUMER_DOCUMENT;
        } else if (!own && ContentType.forms_secure_invitation.getValue().equals(record.contentType)) {
            type = ChatMessage.ConsumerType.AGENT_FORM;
            addInvitation(record, dialogId);
        } else if (!own && EventType.EventKind.RichContentEvent.name().equals(record.contentType)) {
            // A rich-content event (structured content) comes with its kind as the content type.
            type = record.role == MessageParams.ParticipantRole.CONTROLLER
                    ? ChatMessage.ConsumerType.BOT_STRUCTURED_CONTENT : ChatMessage.ConsumerType.AGENT_STRUCTURED_CONTENT;
        }
        // The echo of the consumer's form submission keeps the type it was stored with.
        ChatMessage stored = own && fileType == null && record.eventId != null ? findMessage(record.eventId) : null;
        if (stored != null && stored.getMessageType() == ChatMessage.ConsumerType.CONSUMER_FORM) {
            type = ChatMessage.ConsumerType.CONSUMER_FORM;
        }
        ChatMessage message = new ChatMessage(record.originatorId, record.text, record.timestamp,
                record.dialogId != null ? record.dialogId : dialogId, record.eventId, type,
                ChatMessage.MessageState.RECEIVED, record.sequence, record.contentType, EncodingVersion.VERSION_1);
        message.setMetadata(record.metadata);
        long rowId = storeMessage(message, false).get();
        // A new file message gets its file row (not yet downloaded) before it is announced.
        if (rowId != -1 && fileType != null) {
            long fileRowId = (Long) controller.fileStore.insertFileAsync(rowId, new FileRecord(record.filePreview, fileType, null, record.fileUrl, rowId)).get();
            linkFileMessage(rowId, fileRowId).get();
        }
        if (rowId != -1 && updateUi) {
            broadcastMessage(BROADCAST_NEW_MESSAGE, message);
        }
    }

    /**
     * Keeps the form invitation an agent's message carries ({"invitationId", "formId", "title"}),
     * for its dialog's target.
     */
    private void addInvitation(MessageRecord record, String dialogId) {
        try {
            JSONObject form = new JSONObject(record.text);
            String formDialogId = record.dialogId != null ? record.dialogId : dialogId;
            Dialog dialog = controller.dialogManager.find(formDialogId);
            invitationStore.addInvitation(new Invitation(form.getString("invitationId"), form.optString("formId"),
                    form.getString("title"), form.optString("formType", null), formDialogId,
                    dialog != null ? dialog.getTargetId() : AppContext.instance.getBrandId(), record.eventId));
        } catch (JSONException e) {
            Logger.appLog.warn(TAG, "Form invitation " + record.eventId + " is not readable", e);
        }
    }

    /**
     * Deletes every message of the brand's dialogs; yields the number deleted.
     */
    public AsyncTask<Integer> deleteAllMessages(String brandId) {
        return new AsyncTask<>(() -> getDatabase().delete("dialogId IN (SELECT dialog_id FROM dialogs WHERE target_id = ?)", new String[]{brandId}));
    }

    /**
     * Deletes the messages of the brand's closed dialogs; yields the number deleted.
     */
    public AsyncTask<Integer> clearHistory(String brandId) {
        return new AsyncTask<>(() -> getDatabase().delete("dialogId IN (SELECT dialog_id FROM dialogs WHERE target_id = ? AND state = ?)",
                new String[]{brandId, String.valueOf(DialogState.CLOSE.ordinal())}));
    }

    //endregion

    //region welcome message

    /**
     * The welcome can be shown once the conversation screen has loaded; until then it is not.
     */
    public void prepareWelcomeMessage(ChatMessage message, WelcomeMessage welcomeMessage, Callbacks.Listener listener) {
        Logger.debug(TAG, "Preparing welcome message " + message.getEventId());
        listener.onDone(loaded);
    }

    public AsyncTask<String> getCurrentWelcomeMessage() {
        return new AsyncTask<>(() -> {
            Cursor cursor = getDatabase().query(null, "dialogId = ?", new String[]{WELCOME_DIALOG_ID}, null, null, null);
            List<ChatMessage> messages = readMessages(cursor);
            return messages.isEmpty() ? null : messages.get(0).getText();
        });
    }

    public AsyncTask<Integer> removeWelcomeMessage() {
        return new AsyncTask<>(() -> getDatabase().delete("dialogId = ?", new String[]{WELCOME_DIALOG_ID}));
    }

    /**
     * Shows the welcome bubble: the stored structured content (if any) becomes the message's
     * metadata and the row is announced.
     */
    public void addWelcomeBubble(ChatMessage message, String content) {
        if (content != null) {
            message.setMetadata(content);
        }
        updateMessage(message).execute();
    }

    /**
     * The placeholder welcome conversation and dialog are closed.
     */
    public void closeWelcomeConversation() {
        String targetId = controller.dialogManager.getCurrentTarget();
        controller.consumerConversations.setConversationState(targetId, WELCOME_CONVERSATION_ID, ConversationState.CLOSE);
        controller.dialogManager.setDialogState(WELCOME_DIALOG_ID, DialogState.CLOSE);
    }

    //endregion

    //region state

    /**
     * The shared task yielding whether the conversation screen has loaded; clear() on it drops
     * the listeners waiting for that.
     */
    public AsyncTask<Boolean> appReadyTask() {
        return appReadyTask;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private boolean isLoaded() {
        return loaded;
    }

    /**
     * A task that runs after every database task queued before it.
     */
    public AsyncTask<Void> getTaskChain() {
        return new AsyncTask<>(() -> null);
    }

    public void onParticipantAdded(Participant participant) {
        Bundle extras = new Bundle();
        extras.putString("PARTICIPANT_ID", participant.getId());
        BroadcastSender.send(BROADCAST_PARTICIPANT_ADDED, extras);
    }

    /**
     * Task making the agent the dialog's assigned agent (the cached dialog; the stored row keeps
     * what the server sends next).
     */
    public AsyncTask<Void> addAgentToDialog(String dialogId, String agentId) {
        return new AsyncTask<>(() -> {
            Dialog dialog = controller.dialogManager.find(dialogId);
            if (dialog != null) {
                dialog.setAssignedAgentId(agentId);
            }
            return null;
        });
    }

    /**
     * Tells the screen that the dialog's agent details changed.
     */
    public void notifyAgentUpdated(String dialogId) {
        Bundle extras = new Bundle();
        extras.putString("DIALOG_ID", dialogId);
        BroadcastSender.send(BROADCAST_AGENT_UPDATED, extras);
    }

    public ConsumerAccounts getConsumerAccounts() {
        return consumerAccounts;
    }

    public ConversationStore getConversationStore() {
        return conversationStore;
    }

    public Set<String> getAcknowledgements() {
        return acknowledgements;
    }

    public void reset() {
        loaded = false;
        acknowledgements.clear();
    }

    public void clearCache() {
        invitationStore.clear();
        acknowledgements.clear();
    }

    /**
     * Forgets the brand's welcome message.
     */
    public void clearForBrand(String brandId) {
        removeWelcomeMessage().execute();
    }

    public void shutDown() {
        appReadyTask.clear();
        reset();
    }

    //endregion

    //region rows

    /**
     * Text and metadata are stored encrypted with the message's encoding version.
     */
    private static ContentValues toContentValues(ChatMessage message) {
        EncodingVersion version = message.getEncodingVersion() != null ? message.getEncodingVersion() : EncodingVersion.NONE;
        ContentValues values = new ContentValues();
        values.put("eventId", message.getEventId());
        values.put("dialogId", message.getDialogId());
        values.put("originatorId", message.getConsumerName());
        values.put("text", message.getText() != null ? EncryptionUtil.encrypt(version, message.getText()) : null);
        values.put("metadata", message.getMetadata() != null ? EncryptionUtil.encrypt(version, message.getMetadata()) : null);
        values.put("contentType", message.getContentType());
        values.put("timeStamp", message.getTimestamp());
        values.put("serverSequence", message.getServerSequence());
        values.put("type", message.getMessageType() != null ? message.getMessageType().ordinal() : -1);
        values.put("status", message.getMessageState() != null ? message.getMessageState().ordinal() : -1);
        values.put("encryptVer", version.ordinal());
        return values;
    }

    private static List<ChatMessage> readMessages(Cursor cursor) {
        List<ChatMessage> messages = new ArrayList<>();
        if (cursor == null) {
            return messages;
        }
        try {
            while (cursor.moveToNext()) {
                ChatMessage message = new ChatMessage(cursor);
                if (message.getText() != null) {
                    message.setText(EncryptionUtil.decrypt(message.getEncodingVersion(), message.getText()));
                }
                if (message.getMetadata() != null) {
                    message.setMetadata(EncryptionUtil.decrypt(message.getEncodingVersion(), message.getMetadata()));
                }
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    private static void broadcastMessage(String action, ChatMessage message) {
        Bundle extras = new Bundle();
        extras.putString("DIALOG_ID", message.getDialogId());
        extras.putString("EVENT_ID", message.getEventId());
        BroadcastSender.send(action, extras);
    }

    //endregion
}
