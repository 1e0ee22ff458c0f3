/*
 * Queries a dialog's messages from a start sequence and reports completion to a step listener.
 * execute hands the query to the session's pending actions. The result arrives as an Android
 * broadcast whose action is a completion key plus the dialog id, and a receiver that setCallback
 * builds and registers picks it up. Because the receiver is registered only in setCallback,
 * setCallback must come before execute for the completion to be seen.
 */
package app.chat.send;

import app.task.InitStepListener;
import app.task.SubscriptionManager;

import android.content.Context;
import android.content.Intent;

import utils.BroadcastReceiverBuilder;

import tasks.TaskRunner;

import messaging.core.ActionType;
import messaging.core.MessagingController;

import logging.Logger;

public class QueryMessagesUMSCommand extends AbstractConversationCommand {

    private static final String TAG = "QueryMessagesUMSCommand";

    private int startSequence;

    public QueryMessagesUMSCommand(MessagingController session, String accountId, String conversationId, String dialogId, int startSequence,
                                   boolean retryOnFailure) {

        super(session, accountId, conversationId, dialogId, retryOnFailure);
        this.startSequence = startSequence;
    }

    private BroadcastReceiverBuilder receiver;

    @Override
    public void setCallback(InitStepListener callback) {
        super.setCallback(callback);
        // Built once per instance; later calls re-register the same receiver.
        if (receiver == null) {
            receiver = new BroadcastReceiverBuilder.Builder()
                .addAction(SubscriptionManager.keys.getMessageEventCompletedKey() + dialogId)
                .build((context, intent)->onMessageEventReceived(context,intent));
        }
        receiver.register();
    }

    private void onMessageEventReceived(Context context, Intent intent) {
        // Unregistered on the first event, so each registration delivers one completion.
        receiver.unregister();
        Logger.appLog.debug(TAG, "Got Message Event notification for dialog id: " + dialogId + " conversation ID: " + conversationId + ". " +
            "Sending callback finished successfully");
        // A missing success extra counts as failure.
        boolean success = intent.getBooleanExtra(SubscriptionManager.keys.getTaskSuccessKey(), false);
        if (success) {
            TaskRunner.execute(() -> notifySuccess());
        } else {
            TaskRunner.execute(() -> notifyFailure(intent));
        }
    }

    private void notifyFailure(Intent intent) {
        // The error text from the broadcast becomes the exception message, and it is null when the
        // extra is absent.
        String message = intent.getStringExtra(SubscriptionManager.getTaskErrorMessageKey());
        Exception err = new Exception(message);
        callback.onFailure(ActionType.QUERY_MESSAGES, err);
    }

    private void notifySuccess() {
        callback.onSuccess();
    }


    @Override
    public void execute() {
        // Request the messages starting from the given sequence.
        Logger.appLog.debug(TAG, "Sending query messages from sequence " + startSequence);
        session.getPendingActions().subscribe(session, accountId, conversationId, dialogId, startSequence, retryOnFailure);
    }
}
