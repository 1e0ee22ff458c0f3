/*
 * Holds a snapshot of one conversation and its dialogs, built from one of three sources: a local
 * Conversation with a Dialog list, a ConversationInfo payload tagged UMS, or an IncaConversation
 * tagged INCA. Each source constructor copies ids, state, close reasons and timestamps into public
 * fields and sets rowId to -1. The payload constructor also derives the TTR kind and timeout, and
 * rebuilds the dialog array when it is missing or disagrees with a closed conversation. Instances
 * sort by lastActivity, most recent first.
 */
package ams.dialogs;

import app.task.FetchConversationManager;

import errors.ErrorCode;

import logging.Logger;

import model.ConsumerInfo;
import model.ConversationInfo;
import model.DialogPayload;
import model.IncaConversation;

import model.ConversationCloseReason;
import model.ConversationState;
import model.Csat;
import model.DialogState;
import model.TtrType;

import java.util.ArrayList;
import java.util.Arrays;

public class ConversationData implements Comparable {

    public long sequence;

    public int retries;

    public String name;

    public String consumerId;

    public TtrType kind;

    public ConversationState state;

    public DialogPayload[] dialogs;

    public String displayName;

    public ConsumerInfo consumer;

    public long startTime;

    public long lastActivity;

    public long rowId;

    /**
     * UMS or INCA depending on the constructor; the Conversation-based constructors leave it null.
     */
    public FetchConversationManager.ConversationSource sourceType;

    public long timeoutMillis;

    public String conversationId;


    /**
     * Holds the conversation-level close reason in the source constructors, while source holds the
     * payload's plain closeReason and stays null for a Conversation.
     */
    public ConversationCloseReason origin;

    public ConversationCloseReason source;

    public long version;

    public Csat csat;

    public ConversationData(){}

    public ConversationData(String name, Conversation conversation) {
        // An empty list makes setDialogs do nothing, so dialogs stays null here.
        this(name, conversation, new ArrayList<>());
    }

    public ConversationData(String name, Conversation conversation, ArrayList<Dialog> agents) {
        this.name = name;
        this.conversationId = conversation.getConversationId();
        this.displayName = conversation.getTargetId();
        this.kind = TtrType.NORMAL;
        this.state = conversation.getState();
        // All three source constructors start at -1, while the no-argument constructor leaves 0.
        this.rowId = -1;
        this.origin = conversation.getCloseReason();
        this.startTime = conversation.getStartTimestamp();

        setDialogs(agents);
    }

    public ConversationData(ConversationState state, ConversationInfo payload, String dialogId) {
        this.conversationId = payload.conversationId;
        this.name = dialogId;
        this.displayName = dialogId;
        this.consumerId = extractConsumerId(payload.details.consumer);
        // ttr.type must match a TtrType constant name exactly, or valueOf throws
        // IllegalArgumentException. Without ttr the conversation is NORMAL.
        this.kind = payload.details.ttr != null ? TtrType.valueOf(payload.details.ttr.type) : TtrType.NORMAL;
        this.state = state;
        this.consumer = payload.details.consumer;
        this.rowId = -1;
        this.source = payload.details.closeReason;
        this.origin = payload.details.conversationCloseReason;
        this.startTime = payload.details.startTime;
        this.lastActivity = payload.details.lastActivity;
        // Converts seconds to milliseconds, e.g. a timeoutSeconds of 30 gives 30000; the value is
        // 0 when there is no ttr.
        this.timeoutMillis = payload.details.ttr != null ? payload.details.ttr.timeoutSeconds * 1000 : 0;
        this.version = payload.details.version;

        // Without sequenceInfo, sequence keeps its default of 0.
        if ( payload.details.sequenceInfo != null )
        {
            this.sequence = payload.details.sequenceInfo.sequence;
        }

        this.sourceType = FetchConversationManager.ConversationSource.UMS;
        this.dialogs = payload.details.dialogs;

        // Missing dialogs are rebuilt from this object, which by now has every other field
        // assigned; the error is logged first.
        if (this.dialogs == null) {
            Logger.INSTANCE.error("ConversationData"
               ,ErrorCode.ERR_00000061
               ,"The data from server did not include any dialog, injecting an inducted dialog from the conversation's data");
            this.dialogs = DialogPayload.fromConversation(this);
        }
        // A lone OPEN dialog under a CLOSE conversation is likewise replaced by dialogs derived
        // from the conversation's own data.
        if ( this.dialogs.length == 1
          && this.dialogs[0].state == DialogState.OPEN
          && this.state == ConversationState.CLOSE )
        {
            this.dialogs = DialogPayload.fromConversation(this);
        }
    }

    /**
     * Returns the first consumerIds entry; when the array is null or empty it logs an error with
     * the consumer masked and returns an empty string.
     */
    private String extractConsumerId( ConsumerInfo consumerInfo )
    {
        if (consumerInfo.consumerIds != null && consumerInfo.consumerIds.length > 0)
        {
            return consumerInfo.consumerIds[0];
        }

        Logger.INSTANCE.error("ConversationData", ErrorCode.ERR_00000062,
           "Failed to retrieve the consumer id for conversation: " + Logger.INSTANCE.mask(consumerInfo));
        return "";
    }

    public ConversationData(IncaConversation conversation, String serverId) {
        this.conversationId = conversation.conversationId;
        this.name = serverId;
        this.displayName = serverId;
        this.consumerId = extractConsumerId(conversation.consumer);
        this.kind = TtrType.NORMAL;
        this.state = conversation.getState();
        this.consumer= conversation.consumer;
        this.rowId = -1;
        this.source = conversation.closeReason;
        this.origin = conversation.conversationCloseReason;
        this.startTime = conversation.startTime;
        this.lastActivity = conversation.lastActivity;
        this.sequence = -1;
        this.retries = 0;
        this.sourceType = FetchConversationManager.ConversationSource.INCA;
        this.dialogs = conversation.dialogs;
    }

    /**
     * Orders by lastActivity descending: with this at 100 and cmp at 200 the difference is -100,
     * so 1 is returned and this sorts after cmp.
     */
    public int compareActivity(ConversationData cmp) {
        long diff = lastActivity - cmp.lastActivity;
        if (diff < 0)
            return 1;
        else if (diff > 0)
            return -1;
        else
            return 0;
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException for anything that is not a ConversationData.
        return compareActivity((ConversationData) obj);
    }

    public String getPrimaryConsumerId()
    {
        // Tries the first primary id, then the first secondary id, and returns an empty string
        // when there is no consumer or both arrays are empty.
        if ( consumer!=null && consumer.primaryIds.length>0 ) return consumer.primaryIds[0];
        else if ( consumer!=null && consumer.secondaryIds.length>0 ) return consumer.secondaryIds[0];
        else return "";
    }

    public void setDialogs(ArrayList<Dialog> agents) {
        // A null or empty list leaves the current dialogs untouched; otherwise each Dialog is
        // wrapped in a DialogPayload in list order.
        if (agents != null && agents.size() > 0) {
            DialogPayload[] dialogs = new DialogPayload[agents.size()];
            for (int i = 0; i < dialogs.length; i++) {
                dialogs[i] = new DialogPayload(agents.get(i));
            }

            this.dialogs = dialogs;
        }
    }

    @Override
    public String toString()
    {
        return "{ data: {" +
           "conversationId: " + conversationId + ", " +
           "state: " + state + ", " +
           "dialogs: " + Arrays.toString(dialogs) +
           "} }";
    }
}
