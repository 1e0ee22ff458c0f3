/*
 * Downloads a conversation's full message history from the messaging-history service and stores it
 * dialog by dialog. execute marks the conversation as having an update in progress and enqueues
 * the request. The response is parsed into MessageRecords, grouped by dialog ID and handed to the
 * dialog manager once per dialog. An Aggregator collects each dialog's outcome for
 * checkAllSucceeded, which clears the in-progress mark and reports success or failure on a
 * TaskRunner task; request or parse failures skip storing and finish with an error directly.
 */
package app.requests;

import app.chat.send.AbstractConversationCommand;

import ams.dialogs.Account;
import ams.dialogs.Dialog;

import utils.Aggregator;

import android.net.Uri;
import android.text.TextUtils;

import messages.MessageRecord;

import core.ChatCallback;
import network.RequestManager;
import errors.ErrorCode;
import logging.LogCategory;
import logging.Logger;
import network.BaseRequest;
import network.HttpRequest;
import parsers.MessageEventParser;
import tasks.TaskRunner;
import telemetry.RequestType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import messaging.core.ActionType;
import messaging.core.MessagingController;

/**
 * Fetch all messages for a given conversation from INCA
 */
public class QueryMessagesCommand extends AbstractConversationCommand {

    public QueryMessagesCommand(MessagingController services, String accountId, final String conversationId, String dialogId, boolean shouldBuildDialog) {
        super(services, accountId, conversationId, dialogId, shouldBuildDialog);
    }

    private void reportError(Exception error) {
        callback.onFailure(ActionType.QUERY_MESSAGES, error);
    }

    private void reportSuccess() {
        callback.onSuccess();
    }

    /**
     * Null entries are ignored and the rest are ANDed, so one false fails the whole command. For
     * example, [true, null, false] gives finish(null) and the generic "unexpected QueryMessages"
     * error, while [true, null] succeeds.
     */
    private void checkAllSucceeded(ArrayList<Boolean> results) {
        boolean success = true;
        for (Boolean r : results) {
            if (null != r) {
                success &= r;
            }
        }
        if (success) {
            finishSuccess();
        } else {
            finish(null);
        }
    }

    /**
     * Both end paths call unlockDialog first, which releases the request count that execute added
     * before the callback is scheduled.
     */
    private void finish(Exception error) {
        unlockDialog();
        if (callback != null) {
            if (error == null) {
                // A null error, from an empty response or a failed dialog save, is replaced with a
                // generic exception, so reportError never passes null on.
                error = new Exception("unexpected QueryMessages");
            }
            final Exception errorFinal = error;
            // The error is reported through TaskRunner.execute rather than on the calling thread.
            TaskRunner.execute(() -> reportError(errorFinal));
        }
    }

    private void finishSuccess() {
        unlockDialog();
        if (callback != null) {
            TaskRunner.execute(this::reportSuccess);
        }
    }

    /**
     * This matches the incrementRequestCount in execute and, like it, is skipped for an empty
     * conversation ID.
     */
    private void unlockDialog() {
        if (!TextUtils.isEmpty(conversationId)) {
            session.consumerConversations.removeUpdateRequest(conversationId);
        }
    }

    private void storeMessages(ArrayList<MessageRecord> messages) {

        // Sort messages by Dialog
        HashMap<String, ArrayList<MessageRecord>> dialogs = new HashMap<String, ArrayList<MessageRecord>>();

        // The current dialog is always included, even without messages
        dialogs.put(dialogId, new ArrayList<MessageRecord>());
        // Records without a dialog ID are filed under the conversation ID. For example, with
        // dialogId d1, conversationId c and records tagged d1, d2 and empty, the map becomes
        // d1:[r1], d2:[r2], c:[r3], which gives three save calls.
        for (MessageRecord r : messages) {
            if (TextUtils.isEmpty(r.dialogId)) {
                Logger.instance.warning("QueryMessagesINCACommand", LogCategory.DIALOGS, ErrorCode.ERR_000000CD, "Dialog ID of message is empty after fetching from INCA");
                r.dialogId = conversationId;
            }
            if (!dialogs.containsKey(r.dialogId)) {
                dialogs.put(r.dialogId, new ArrayList<MessageRecord>());
            }
            dialogs.get(r.dialogId).add(r);
        }

        // Check if all dialogs updated
        Aggregator<Boolean> aggregator = new Aggregator<Boolean>(this::checkAllSucceeded);

        // Save the messages of each dialog
        for (Map.Entry<String, ArrayList<MessageRecord>> entry : dialogs.entrySet()) {
            // Each dialog gets its own slot, completed with true or false by the callback of its
            // save.
            final Aggregator.Slot<Boolean> slot = aggregator.newSlot();

            // An empty list is only logged, not skipped, so the current dialog is still processed
            // even with no messages.
            if (entry.getValue().isEmpty()) {
                Logger.instance.warning("QueryMessagesINCACommand", LogCategory.DIALOGS, ErrorCode.ERR_000000CE, "Received empty messages list.");
            }

            session.dialogManager.processQueryResults(entry.getKey(), entry.getValue(), true, retryOnFailure, new ChatCallback() {
                @Override
                public void onSuccess(Object result) {
                    Dialog dialog1 = (Dialog) result;
                    handleResponse(dialog1);
                }

                @Override
                public void onError(Throwable throwable) {
                    onFailure((Exception) throwable);
                }

                public void onFailure(Exception error) {
                    slot.complete(false);
                }

                public void handleResponse(Dialog dialog) {
                    slot.complete(true);
                }
            });
        }
    }

    @Override
    public void execute() {
        String url = session.brandManager.getConfigValue(accountId, "msgHist");
        // With no msgHist domain, the command returns without locking the conversation or calling
        // the callback.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Uri uri = Uri.parse(String.format("https://%s/messaging_history/api/account/%s/conversations/conversation/content/%s", url, accountId, "search"));
        uri = uri.buildUpon().appendQueryParameter("conversationId", conversationId)
                .appendQueryParameter("source", "SDK_Android_History").build();

        Logger.instance.debug("QueryMessagesINCACommand", "Getting inca messages url " + uri.toString());
        BaseRequest incaRequest = new HttpRequest(uri.toString(), RequestType.INCA_GET_CONV_MESSAGES_REQ);
        Account account = session.brandManager.getAccount(accountId);
        // A missing account sends an empty bearer token instead of aborting the request.
        incaRequest.addHeader("Authorization", "Bearer " + (account == null ? "" : account.getToken()));
        incaRequest.setHeaders(session.brandManager.getHeaders(accountId));
        incaRequest.setTimeout(30000);
        incaRequest.setCallback(new ChatCallback() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                handleResponse(response);
            }

            @Override
            public void onError(Throwable throwable) {
                onFailure((Exception) throwable);
            }

            public void onFailure(Exception error) {
                Logger.instance.error("QueryMessagesINCACommand", ErrorCode.ERR_000000CC, "Exception", error);
                notifyError(QueryMessagesCommand.this, error);
            }

            public void handleResponse(String response) {
                Logger.instance.debug("QueryMessagesINCACommand", "onSuccess with INCA history response details " + response);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);

                        JSONArray messages = jo.optJSONArray("messageEventRecords");

                        MessageEventParser parser = new MessageEventParser(messages);

                        ArrayList<MessageRecord> records = parser.parse();

                        // At this point the records are only parsed; the command finishes later,
                        // after the per-dialog saves report back.
                        notifyList(QueryMessagesCommand.this, records);

                    } catch (JSONException e) {
                        Logger.instance.error("QueryMessagesINCACommand", ErrorCode.ERR_000000CB, "JSONException while parsing " + response, e);
                        notifyError(QueryMessagesCommand.this, e);
                    }
                } else {
                    // An empty body becomes finish(null) and is reported as the generic error.
                    notifyError(QueryMessagesCommand.this, null);
                }
            }
        });

        // Lock the conversation until the history has been stored
        if (!TextUtils.isEmpty(conversationId)) {
            // The count is incremented before enqueue, so it is already in place when any response
            // reaches unlockDialog.
            session.consumerConversations.incrementRequestCount(conversationId);
        }
        RequestManager.enqueue(incaRequest);
    }

    /*
     *  Static helpers used by the request callback.
     */
    static void notifyError(final QueryMessagesCommand command, Exception error) {
        // Routes request errors into the private finish, including null for an empty response
        // body.
        command.finish(error);
    }

    static void notifyList(final QueryMessagesCommand command, ArrayList<MessageRecord> records) {
        // Starts the per-dialog saves; the command's outcome is decided later, in
        // checkAllSucceeded.
        command.storeMessages(records);
    }

}
