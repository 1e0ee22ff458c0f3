package responses;

import ams.dialogs.Dialog;

import core.ChatCallback;

import handlers.ResponseHandler;

import logging.Logger;

import messages.MessageRecord;

import messaging.core.MessagingController;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import parsers.MessageEventParser;

/**
 * Handles "ms.MessagingEventNotification" frames, the message events of a subscribed dialog:
 * {"body": {"dialogId", "conversationId", "changes": [message records as in the history
 * replies]}}. The messages are stored through the dialog manager, then the dialog's subscription
 * hears that its events arrived.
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
        ArrayList<MessageRecord> records = new MessageEventParser(body.optJSONArray("changes")).parse();
        for (MessageRecord record : records) {
            if (record.dialogId == null) {
                record.dialogId = dialogId;
            }
            if (record.conversationId == null) {
                record.conversationId = body.optString("conversationId", null);
            }
        }
        return new Events(dialogId, records);
    }

    @Override
    protected boolean handle(Object response) {
        final Events events = (Events) response;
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
