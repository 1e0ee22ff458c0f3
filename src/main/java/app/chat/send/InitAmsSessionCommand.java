/*
 * Initializes a messaging session by running a fixed queue of steps, one step per execute call.
 * The constructor fills the queue. Each execute removes the head step on the task runner and gives
 * it a callback that calls execute again on success, so the queue drains step by step. Once it is
 * empty, the caller's callback gets onSuccess(null). A failed step reports onError instead and
 * leaves the remaining steps queued.
 */
package app.chat.send;

import app.task.AuthStep;
import app.task.CheckNetworkStep;
import app.task.ControllerTask;
import app.task.HandlePendingMessagesTask;
import app.task.LoadConfigStep;
import app.task.RefreshNotUpdatedConversationsTask;
import app.task.RegisterDeviceStep;
import app.task.SubscribeExConversationsTask;

import core.ChatCallback;
import infra.Command;
import core.NetworkUtils;

import tasks.TaskRunner;

import logging.Logger;

import messaging.core.MessagingController;

import java.util.LinkedList;

/**
 * Runs the session initialization steps one after another.
 */
public class InitAmsSessionCommand implements Command {

    private static final String TAG = "InitAmsSessionCommand";

    protected final MessagingController session;
    protected ChatCallback callback;
    protected String sessionId;
    /**
     * Shared between successive execute calls; steps are removed and never re-added, so an
     * instance runs its chain only once.
     */
    protected LinkedList pendingSteps = new LinkedList<>();

    public InitAmsSessionCommand(MessagingController session, String sessionId, ChatCallback callback) {
        this.session = session;
        this.sessionId = sessionId;
        this.callback = callback;
        buildSteps();
    }

    @Override
    public void execute() {
        Logger.appLog.info(TAG, "Running InitAmsSessionCommand command...");
        if (pendingSteps.size() == 0) {
            callback.onSuccess(null);
            return;
        }
        // With no network connection, execute returns without running a step or calling the
        // callback.
        if (NetworkUtils.isConnected()) {
            TaskRunner.execute(() -> {
                ControllerTask currentTask = (ControllerTask) pendingSteps.removeFirst();
                currentTask.setSessionId(sessionId);
                currentTask.setListener(new InitStepCallback(InitAmsSessionCommand.this));
                currentTask.execute();

            });
        }
    }

    protected void buildSteps() {
        // Steps run in this order, each one starts the next when it succeeds
        pendingSteps.add(new LoadConfigStep(session));
        pendingSteps.add(new RegisterDeviceStep(session));
        pendingSteps.add(new CheckNetworkStep(session));

        pendingSteps.add(new HandlePendingMessagesTask(session));

        pendingSteps.add(new RefreshNotUpdatedConversationsTask(session));
        pendingSteps.add(new SubscribeExConversationsTask(session));
        pendingSteps.add(new AuthStep(session));
    }

}
