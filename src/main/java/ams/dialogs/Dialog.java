/*
 * Holds the client-side state of one dialog: ids, brand, type, channel, lifecycle state,
 * timestamps, close reason, CSAT status, time-to-respond type, counters and messages. It can be
 * built from bare ids, from legacy conversation data, from a dialog payload combined with
 * conversation data, or from a database cursor row. Each of the latter three first runs the two-id
 * constructor for defaults and then overwrites fields. Afterwards callers change it through
 * setters, and equality and hashing go by dialog id.
 */
package ams.dialogs;

import android.database.Cursor;

import logging.LogCategory;
import logging.Logger;

import errors.ErrorCode;

import model.ChannelType;
import model.DialogPayload;
import model.MessageCollection;

import model.ConversationCloseReason;
import model.Csat;
import model.DialogState;
import model.DialogType;
import model.TtrType;

public class Dialog {

    private String brandId;
    private Csat.Status csatStatus;
    private String conversationId;
    private String dialogId;
    private DialogType dialogType;
    private ChannelType.ChannelKind channelType;
    private ConversationCloseReason closeReason;
    /**
     * Starts as an empty collection; the payload constructor replaces it with the payload's own
     * collection object.
     */
    private MessageCollection messages = new MessageCollection();
    private long requestId;
    /**
     * Starts at -1; updateLastServerSequence only ever raises it, while the cursor constructor
     * sets it directly.
     */
    private int lastServerSequence;
    private DialogHistory history;
    private DialogState state;
    private String assignedAgentId;
    private long startTimestamp;
    private String targetId;
    private DialogTarget target;
    private long endTimestamp;
    private int unreadCount;
    private int concurrentRequestsCounter;
    private TtrType ttrType;

    /**
     * Sets the defaults: NORMAL TTR type, sequence and end time of -1, CSAT NOT_SHOWN, no close
     * reason and the MESSAGING channel. The first argument becomes the target id and the
     * DialogTarget, while the dialogId field stays null until it is set.
     */
    public Dialog(String dialogId, String brandId) {
        this.ttrType = TtrType.NORMAL;
        this.lastServerSequence = -1;
        this.endTimestamp = -1;
        this.csatStatus = Csat.Status.NOT_SHOWN;
        this.concurrentRequestsCounter = 0;
        this.closeReason = null;
        this.history = new DialogHistory();
        this.targetId = dialogId;
        this.brandId = brandId;
        this.target = new DialogTarget(dialogId);
        this.channelType = ChannelType.ChannelKind.MESSAGING;
    }

    /**
     * Passes displayName and name as target id and brand id, always marks the dialog MAIN and
     * MESSAGING, and copies the rest from the conversation data as mapped below, including
     * unreadCount from retries and endTimestamp from startTime.
     */
    public Dialog(ConversationData conversationData) {
        this(conversationData.displayName, conversationData.name);
        Logger.appLog.warn("Dialog", ErrorCode.ERR_00000063, "The new UMS is not with us, we're communicating with a legacy UMS");

        this.conversationId = conversationData.conversationId;
        this.dialogId = DialogPayload.extractDialogId(conversationData);
        this.dialogType = DialogType.MAIN;
        this.channelType = ChannelType.ChannelKind.MESSAGING;
        this.requestId = conversationData.rowId;
        this.state = DialogState.from(conversationData.state);
        this.ttrType = conversationData.kind;
        this.assignedAgentId = conversationData.getPrimaryConsumerId();
        this.startTimestamp = conversationData.lastActivity;
        this.unreadCount = conversationData.retries;
        this.closeReason = conversationData.origin;
        Logger.appLog.debug("Dialog", "Dialog " + this.dialogId + " reason " + closeReason);
        this.endTimestamp = conversationData.startTime;
    }

    public Dialog(DialogPayload dialogPayload, ConversationData conversationData) {
        this(conversationData.displayName, conversationData.name);

        if (dialogPayload.open) {
            this.state = DialogState.OPEN;
        } else {
            this.state = DialogState.CLOSE;
        }

        // The same collection object as the payload's, not a copy, so changes made through either
        // are shared.
        this.messages = dialogPayload.messages;

        this.conversationId = dialogPayload.conversationId;
        this.dialogId = dialogPayload.dialogId;
        this.dialogType = dialogPayload.dialogType;
        this.channelType = dialogPayload.channelType;

        this.closeReason = dialogPayload.closeReason;
        Logger.appLog.debug("Dialog", "Dialog " + dialogId + " reason " + closeReason);
        // Replaces the state set from the open flag above, so the payload's state field is what
        // the dialog keeps.
        this.state = dialogPayload.state;

        this.requestId = conversationData.rowId;
        this.ttrType = conversationData.kind;
        this.assignedAgentId = conversationData.getPrimaryConsumerId();
        this.startTimestamp = dialogPayload.startTimestamp;
        this.endTimestamp = dialogPayload.endTimestamp;
        this.unreadCount = conversationData.retries;
    }

    /**
     * Reads a stored row by column name; every column used here must be present in the cursor's
     * current row.
     */
    public Dialog(Cursor cursor) {
        this(cursor.getString(cursor.getColumnIndex("target_id")),
                cursor.getString(cursor.getColumnIndex("brand_id")));

        this.conversationId = cursor.getString(cursor.getColumnIndex("conversation_id"));
        this.dialogId = cursor.getString(cursor.getColumnIndex("dialog_id"));
        this.dialogType = DialogType.parse(cursor.getString(cursor.getColumnIndex("dialog_type")));
        this.channelType = ChannelType.ChannelKind.parse(cursor.getString(cursor.getColumnIndex("channel_type")));

        // State is stored as an enum ordinal, so reordering DialogState changes what stored rows
        // mean, and a value outside its range throws ArrayIndexOutOfBoundsException.
        final int stateInt = cursor.getInt(cursor.getColumnIndex("state"));
        this.state = DialogState.values()[stateInt];

        this.requestId = cursor.getLong(cursor.getColumnIndex("request_id"));
        this.lastServerSequence = cursor.getInt(cursor.getColumnIndex("last_server_sequence"));
        this.assignedAgentId = cursor.getString(cursor.getColumnIndex("assigned_agent_id"));

        // -1 marks no stored TTR type and keeps the NORMAL default; any other value is an ordinal.
        final int ttrTypeInt = cursor.getInt(cursor.getColumnIndex("ttr_type"));
        if (ttrTypeInt != -1) {
            this.ttrType = TtrType.values()[ttrTypeInt];
        }

        this.csatStatus = Csat.Status.fromValue(cursor.getInt(cursor.getColumnIndex("csat_status")));
        this.endTimestamp = cursor.getLong(cursor.getColumnIndex("end_timestamp"));

        // -1 marks no close reason and leaves it null; any other value is an ordinal of
        // ConversationCloseReason.
        final int closeReasonInt = cursor.getInt(cursor.getColumnIndex("close_reason"));
        if (closeReasonInt != -1) {
            this.closeReason = ConversationCloseReason.values()[closeReasonInt];
        }
        Logger.appLog.debug("Dialog", "Dialog " + this.dialogId + " reason " + closeReason + " closeReasonInt " + closeReasonInt);

        this.unreadCount = cursor.getInt(cursor.getColumnIndex("unread_msg_count"));
        this.startTimestamp = cursor.getLong(cursor.getColumnIndex("start_timestamp"));
        this.concurrentRequestsCounter = cursor.getInt(cursor.getColumnIndex("concurrent_requests_counter"));
    }

    public void setCloseReason(ConversationCloseReason reason) {
        Logger.appLog.debug("Dialog", "Dialog " + this.dialogId + " prev " + this.closeReason + " new " + reason);
        this.closeReason = reason;
    }

    /**
     * True only for TIMEOUT or SYSTEM; null and every other reason give false.
     */
    public static boolean isTimeoutOrSystem(ConversationCloseReason closeReason) {
        if (closeReason == ConversationCloseReason.TIMEOUT || closeReason == ConversationCloseReason.SYSTEM) {
            return true;
        }
        return false;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setTtrType(TtrType ttrType) {
        Logger.appLog.debug("Dialog", "Setting conversation ttr type: " + ttrType);
        this.ttrType = ttrType;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /**
     * Keeps the highest sequence seen. With 5 stored, 3 leaves 5 and 7 sets 7; from the initial
     * -1, any value of 0 or above is taken.
     */
    public void updateLastServerSequence(int updatedSequenceNumber) {
        if (updatedSequenceNumber > this.lastServerSequence) {
            this.lastServerSequence = updatedSequenceNumber;
        }
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public void setCsatStatus(Csat.Status isCSATShowed) {
        Logger.appLog.debug("Dialog", "setShowedCSAT:" + isCSATShowed);
        this.csatStatus = isCSATShowed;
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * Logs only real changes, but assigns in every case.
     */
    public void setState(DialogState state) {
        if (this.state != state) {
            Logger.appLog.log("Dialog", LogCategory.DIALOGS, "Changing state from '" + this.state + "' to '" + state + "' of dialog: " + this.dialogId);
        }

        this.state = state;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * The value is stored as given, not added to the current count.
     */
    public void setConcurrentRequestsCounter(int incrementCounterBy) {
        this.concurrentRequestsCounter = incrementCounterBy;
    }

    public String getAssignedAgentId() {
        return assignedAgentId;
    }

    public String getBrandId() {
        return brandId;
    }

    public ChannelType.ChannelKind getChannelType() {
        return channelType;
    }

    public ConversationCloseReason getCloseReason() {
        return closeReason;
    }

    public String getConversationId() {
        return conversationId;
    }

    @Override
    public boolean equals(Object obj) {
        // Dialogs are equal when the other's dialog id is non-null and matches this one; otherwise
        // identity decides, so two dialogs without ids are equal only if they are the same object.
        if (obj instanceof Dialog && ((Dialog) obj).getDialogId() != null && ((Dialog) obj).getDialogId().equals(getDialogId())) {
            return true;
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Matches equals: the dialog id's hash when an id is set, the identity hash otherwise.
        // Changing the id with setDialogId changes the hash, so a dialog held in a hash-based
        // collection must not get a new id while there.
        return dialogId != null ? dialogId.hashCode() : super.hashCode();
    }

    public TtrType getTtrType() {
        return ttrType;
    }

    public String getDialogId() {
        return dialogId;
    }

    public DialogType getDialogType() {
        return dialogType;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public int getLastServerSequence() {
        return lastServerSequence;
    }

    public MessageCollection getMessages() {
        return messages;
    }

    public DialogHistory getHistory() {
        return history;
    }

    public long getRequestId() {
        return requestId;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public DialogState getState() {
        return state;
    }

    public DialogTarget getTarget() {
        return target;
    }

    public String getTargetId() {
        return targetId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getConcurrentRequestsCounter() {
        return concurrentRequestsCounter;
    }

    @Override
    public String toString() {
        return "Dialog: {" +
                "conversationId: " + conversationId + ", " +
                "dialogId: " + dialogId + ", " +
                "state: " + state + ", " +
                "type: " + dialogType +
                "}";
    }

    public boolean isClosed() {
        return state == DialogState.CLOSE;
    }

    public boolean isOpen() {
        return state == DialogState.OPEN;
    }

    /**
     * Active covers OPEN and PENDING; CLOSE and any other state count as inactive.
     */
    public boolean isActive() {
        return state == DialogState.OPEN || state == DialogState.PENDING;
    }

    public Csat.Status getCsatStatus() {
        // Every read is logged at debug level.
        Logger.appLog.debug("Dialog", "isShowedCSAT:" + csatStatus);
        return csatStatus;
    }

    public void setAssignedAgentId(String assignedAgentId) {
        this.assignedAgentId = assignedAgentId;
    }

    public void setChannelType(ChannelType.ChannelKind channelType) {
        this.channelType = channelType;
    }

}
