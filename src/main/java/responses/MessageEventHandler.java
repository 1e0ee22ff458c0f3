package responses;

import ams.dialogs.Dialog;

import core.ChatCallback;

import handlers.ResponseHandler;

import logging.Logger;

import messages.MessageRecord;

import messaging.core.MessagingController;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import parsers.MessageEventParser;

import protocol.PublishEvent;

import utils.BroadcastSender;

/**
 * Handles "ms.MessagingEventNotification" frames, the message events of a subscribed dialog:
 * {"body": {"dialogId", "conversationId", "changes": [message records as in the history
 * replies]}}. The messages are stored through the dialog manager, then the dialog's subscription
 * hears that its events arrived. An agent's chat state (an "event" of the type PublishEvent
 * names, chatState COMPOSING while typing) is no message: the screen hears it as "agent_typing".
 */
public class MessageEventHandler extends ResponseHandler {

    public static final String TYPE = "ms.MessagingEventNotification";
    private static final String TAG = "MessageEventHandler";

    private final MessagingController controller;

    public MessageEventHandler(MessagingController controller) {
        this.controller = controller;
    }

    /**
     * One notification's dialog and messages.
     */
    static final class Events {
        final String dialogId;
        final ArrayList<MessageRecord> records;
        /**
         * The agent's latest chat state in the notification: typing or not; null for none.
         */
        Boolean agentTyping;

        Events(String dialogId, ArrayList<MessageRecord> records) {
            this.dialogId = dialogId;
            this.records = records;
        }
    }

    @Override
    public String getTypeName() {
        return TYPE;
    }

    @Override
    protected Object parse(JSONObject frame) throws JSONException {
        JSONObject body = frame.getJSONObject("body");
        String dialogId = body.getString("dialogId");
        JSONArray changes = body.optJSONArray("changes");
        JSONArray messages = new JSONArray();
        Boolean agentTyping = null;
        for (int i = 0; changes != null && i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            JSONObject event = change.optJSONObject("event");
            if (event == null || !PublishEvent.EventType.ChatStateEvent.name().equals(event.optString("type"))) {
                messages.put(change);
            } else if (!"CONSUMER".equals(change.optString("role"))) {
                agentTyping = "COMPOSING".equals(event.optString("chatState"));
            }
        }
        ArrayList<MessageRecord> records = new MessageEventParser(messages).parse();
        for (MessageRecord record : records) {
            if (record.dialogId == null) {
                record.dialogId = dialogId;
            }
            if (record.conversationId == null) {
                record.conversationId = body.optString("conversationId", null);
            }
        }
        Events events = new Events(dialogId, records);
        events.agentTyping = agentTyping;
        return events;
    }

    @Override
    protected boolean handle(Object response) {
        final Events events = (Events) response;
        if (events.agentTyping != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_typing", events.agentTyping);
            BroadcastSender.send("agent_typing", bundle);
            if (events.records.isEmpty()) {
                return true;
            }
        }
        controller.dialogManager.processQueryResults(events.dialogId, events.records, false, true, new ChatCallback<Dialog, Exception>() {
            @Override
            public void onSuccess(Dialog dialog) {
                controller.getPendingActions().notifyDialogEvent(events.dialogId);
            }

            @Override
            public void onError(Exception error) {
                Logger.appLog.warn(TAG, "Could not store the events of dialog " + events.dialogId, error);
            }
        });
        return true;
    }
}
