/*
 * Bridges one step's outcome back to its command: success runs the next step through execute, and
 * failure logs the action and forwards the error to the command's callback.
 */
package app.chat.send;

import app.task.InitStepListener;

import messaging.core.ActionType;

import logging.Logger;

class InitStepCallback implements InitStepListener {
    private static final String TAG = "InitAmsSessionCommand";

    final InitAmsSessionCommand command;

    InitStepCallback(InitAmsSessionCommand command) {
        this.command = command;
    }

    public void onSuccess() {
        command.execute();
    }

    @Override
    public void onFailure(ActionType failedAction, Throwable err) {
        Logger.appLog.debug(TAG, failedAction.name() + " failed");
        command.callback.onError(err);
    }
}
